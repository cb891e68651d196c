/*
 * Holds one row of the voucher-use table for OperacaoBancoPetCamp.inserirCupomVoucherUtilizado,
 * which reads every getter to build the insert in the same order as its column list. The id that
 * insert returns is what later confirms or deletes the row; this object does not keep it.
 */
package daldanor.integracao.crm.petcamp;

import java.util.Date;

/**
 * Use of a voucher in a sale (table CuponVoucherUtilizado), recorded when the sale is priced and
 * confirmed when it is sent.
 */
public class CuponVoucherUtilizado {

	private long codigoVoucher;
	private String voucher;
	private double valor;
	private String cpf;
	private int nroCupom;
	private int nroLoja;
	private int pdv;
	private long idCampanha;
	/**
	 * Converted to a java.sql.Timestamp when inserted; a null date is stored as null.
	 */
	private Date dataInclusao;
	/**
	 * Boxed, so it may be null; the insert hands it to setObject as it is, so null goes to the
	 * database as SQL null rather than false.
	 */
	private Boolean integrado;

	public long getCodigoVoucher() {
		return codigoVoucher;
	}

	public void setCodigoVoucher(long codigoVoucher) {
		this.codigoVoucher = codigoVoucher;
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public int getNroCupom() {
		return nroCupom;
	}

	public void setNroCupom(int nroCupom) {
		this.nroCupom = nroCupom;
	}

	public int getNroLoja() {
		return nroLoja;
	}

	public void setNroLoja(int nroLoja) {
		this.nroLoja = nroLoja;
	}

	public int getPdv() {
		return pdv;
	}

	public void setPdv(int pdv) {
		this.pdv = pdv;
	}

	public long getIdCampanha() {
		return idCampanha;
	}

	public void setIdCampanha(long idCampanha) {
		this.idCampanha = idCampanha;
	}

	public Date getDataInclusao() {
		return dataInclusao;
	}

	public void setDataInclusao(Date dataInclusao) {
		this.dataInclusao = dataInclusao;
	}

	public Boolean getIntegrado() {
		return integrado;
	}

	public void setIntegrado(Boolean integrado) {
		this.integrado = integrado;
	}
}
