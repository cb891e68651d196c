/*
 * Carries one title payment reported from the PDV: the title's document number and the amount
 * received, with plain accessors and no checks.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(name = "TituloRecebido")
public class TituloRecebidoInt implements Serializable {

	private static final long serialVersionUID = 1L;

	//header
	@Schema(description = "Número do documento informado ou recuperado no PDV", title = "T(20)", maxLength = 20)
	private String numeroDocumento;
	
	/**
	 * An omitted value reads as 0.0, and no rounding to the documented two decimals happens here.
	 */
	@Schema(description = "Valor recebido no PDV para o título", title = "N(15,2)", example = "2.35")
	private double valorRecebido;

	public String getNumeroDocumento() {
		return numeroDocumento;
	}

	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	public double getValorRecebido() {
		return valorRecebido;
	}

	public void setValorRecebido(double valorRecebido) {
		this.valorRecebido = valorRecebido;
	}
	
}
