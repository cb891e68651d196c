/*
 * Serializable bean for one fiscal document record, shown in the API schema as RegistroFiscal,
 * with a getter and setter per field.
 */
package daldanor.integracao.vos;

import daldanor.integracao.gson.DateTimeAdapter;

import com.google.gson.annotations.JsonAdapter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.Date;

/**
 * Fiscal document (SAT or NFC-e) issued, cancelled or voided for a sale.
 */
@Schema(name = "RegistroFiscal")
public class RegistroFiscalInt implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Gson writes the enum by its constant name, and a name not in SituacaoFiscalInt reads back as
	 * null.
	 */
	@Schema(description = "Situação do registro fiscal")
	private SituacaoFiscalInt situacao;

	@Schema(description = "Chave de acesso do documento fiscal", title = "T(44)")
	private String chave;

	/**
	 * Primitive ints, so a missing number or series reads as 0.
	 */
	@Schema(description = "Número do documento fiscal", title = "N(9)")
	private int numero;

	@Schema(description = "Série do documento fiscal", title = "N(3)")
	private int serie;

	/**
	 * Goes through DateTimeAdapter, which writes to the second in the JVM's default time zone, so
	 * milliseconds are lost on a round trip.
	 */
	@JsonAdapter(DateTimeAdapter.class)
	@Schema(description = "Data/Hora da emissão", title = "D")
	private Date dataHoraEmissao;

	public SituacaoFiscalInt getSituacao() {
		return situacao;
	}

	public void setSituacao(SituacaoFiscalInt situacao) {
		this.situacao = situacao;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public int getNumero() {
		return numero;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	public int getSerie() {
		return serie;
	}

	public void setSerie(int serie) {
		this.serie = serie;
	}

	public Date getDataHoraEmissao() {
		return dataHoraEmissao;
	}

	public void setDataHoraEmissao(Date dataHoraEmissao) {
		this.dataHoraEmissao = dataHoraEmissao;
	}
}
