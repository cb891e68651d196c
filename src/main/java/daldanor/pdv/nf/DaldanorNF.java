package daldanor.pdv.nf;

import java.io.Serializable;

/**
 * A request to the NF-e / NFC-e service and, filled by it, its answer.
 */
public class DaldanorNF implements Serializable {

	private static final long serialVersionUID = -2983544270366317236L;

	public enum TipoErro {
		SEM_ERRO,
		/** The service or SEFAZ could not be reached: send again or go to contingency. */
		TENTAR_NOVAMENTE,
		/** Refused: the operation stops with the message. */
		PARA_PROCESSO
	}

	public enum TipoMetodo {
		EnviaDadosVenda,
		CancelaVenda,
		ConsultaProtolo,
		ConsultaServico,
		Impressao
	}

	private VendaNF vendaNF;
	private TipoMetodo tipoMetodo;
	private TipoErro erro = TipoErro.SEM_ERRO;
	private String mensagem;
	private Object impressao;
	/** Days until the service's certificate expires. */
	private int diasVencimento;

	public VendaNF getVendaNF() {
		return vendaNF;
	}

	public void setVendaNF(VendaNF vendaNF) {
		this.vendaNF = vendaNF;
	}

	public TipoMetodo getTipoMetodo() {
		return tipoMetodo;
	}

	public void setTipoMetodo(TipoMetodo tipoMetodo) {
		this.tipoMetodo = tipoMetodo;
	}

	public TipoErro getErro() {
		return erro;
	}

	public void setErro(TipoErro erro) {
		this.erro = erro;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public Object getImpressao() {
		return impressao;
	}

	public void setImpressao(Object impressao) {
		this.impressao = impressao;
	}

	public int getDiasVencimento() {
		return diasVencimento;
	}

	public void setDiasVencimento(int diasVencimento) {
		this.diasVencimento = diasVencimento;
	}
}
