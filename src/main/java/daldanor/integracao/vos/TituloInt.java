/*
 * Holds one receivable title as a serializable value object for the integration API: customer,
 * situation, document number, issue and due dates, amounts and a partial-receipt flag. Every field
 * is read and written only through plain getters and setters, with no validation or cross-field
 * checks, so callers keep the amounts and the situation consistent.
 */
package daldanor.integracao.vos;

import daldanor.integracao.gson.DateAdapter;

import com.google.gson.annotations.JsonAdapter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.Date;

@Schema(name = "Titulo")
public class TituloInt implements Serializable {

	/**
	 * Values for the situacao field. By default Gson writes and reads an enum constant by its
	 * name, so renaming a constant changes the JSON that integrating systems see.
	 */
	public static enum TituloSituacaoInt{
		@Schema(description = "Título está aberto, sem recebimento parcial")
		ABERTO,
		
		@Schema(description = "Título está recebido completamente")
		RECEBIDO,
		
		@Schema(description = "Título está recebido completamente")
		RECEBIDO_PARCIAL;
	}
	
	/**
	 * The fixed serialization id stops Java serialization from deriving one from the class shape,
	 * so compatible field additions keep existing serialized forms readable.
	 */
	private static final long serialVersionUID = 1L;

	//header
	@Schema(description = "Código do cliente", title = "T(14)", maxLength = 14)
	private String cliente;
	
	@Schema(description = "Situação do título")
	private TituloSituacaoInt situacao;
	
	@Schema(description = "Número do documento dentro do ERP, será retornado este número no processamento de venda", title = "T(20)", maxLength = 20)
	private String numeroDocumento;
	
	/**
	 * Gson converts this field through DateAdapter instead of its default Date handling;
	 * dataVencimento uses the same adapter.
	 */
	@Schema(description = "Data de emissão do título", title = "D")
	@JsonAdapter(DateAdapter.class)
	private Date dataEmissao;
	
	@Schema(description = "Data de vencimento do título", title = "D")
	@JsonAdapter(DateAdapter.class)
	private Date dataVencimento;
	
	/**
	 * Money is held as a double; the N(15,2) title documents two decimals, but nothing here rounds
	 * or limits the value.
	 */
	@Schema(description = "Valor do título", title = "N(15,2)", example = "2.35")
	private double valor;
	
	/**
	 * Nothing ties this to valor or situacao: for valor 10.00 and valorRecebido 4.00, setting the
	 * matching situation is left to the caller.
	 */
	@Schema(description = "Valor já recebido do título", title = "N(15,2)", example = "2.35")
	private double valorRecebido;
	
	@Schema(description = "Juros a ser agregado na operação, pode ser por atraso ou financeiro", title = "N(15,2)", example = "2.35")
	private double juros;
	
	/**
	 * This is a primitive, so it reads as false when the JSON omits it, and a missing flag cannot
	 * be told from an explicit false.
	 */
	@Schema(description = "Indicador se pode ser executado o recebimento parcial do título", title = "L")
	private boolean permiteRecebimentoParcial;

	public String getCliente() {
		return cliente;
	}

	public void setCliente(String cliente) {
		this.cliente = cliente;
	}

	public TituloSituacaoInt getSituacao() {
		return situacao;
	}

	public void setSituacao(TituloSituacaoInt situacao) {
		this.situacao = situacao;
	}

	public String getNumeroDocumento() {
		return numeroDocumento;
	}

	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public double getValorRecebido() {
		return valorRecebido;
	}

	public void setValorRecebido(double valorRecebido) {
		this.valorRecebido = valorRecebido;
	}

	public double getJuros() {
		return juros;
	}

	public void setJuros(double juros) {
		this.juros = juros;
	}

	public boolean isPermiteRecebimentoParcial() {
		return permiteRecebimentoParcial;
	}

	public void setPermiteRecebimentoParcial(boolean permiteRecebimentoParcial) {
		this.permiteRecebimentoParcial = permiteRecebimentoParcial;
	}

}
