package daldanor.controller;

import java.util.Date;

/**
 * RG and birth date collected for goods sold only to adults.
 */
public class PacoteDados18 {

	private String rg;
	private Date dataNascimento;

	public String getRg() {
		return rg;
	}

	public void setRg(String rg) {
		this.rg = rg;
	}

	public Date getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
	}
}
