package daldanor.dispositivos;

/**
 * Text of the operator display: line 1 (display) holds the prompt message followed by what is
 * being typed, line 2 (complemento) a second text. Each change marks its line and runs the
 * listener of whoever shows it.
 */
public class Display {

	private String display = "";

	private String complemento;

	private String mensagem;

	private int qtdeColunas = 20;

	private volatile boolean linha1Alterada;

	private volatile boolean linha2Alterada;

	private boolean displayTeclado;

	private Runnable change;

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display == null ? "" : display;
		linha1Alterada = true;
		avisaMudanca();
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
		linha2Alterada = true;
		avisaMudanca();
	}

	/** The prompt shown before the typed data on line 1. */
	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	/** What has been typed: line 1 without the prompt message. */
	public String getDados() {
		return (mensagem == null ? display : display.replace(mensagem, "")).trim();
	}

	public int getQtdeColunas() {
		return qtdeColunas;
	}

	public void setQtdeColunas(int qtdeColunas) {
		this.qtdeColunas = qtdeColunas;
	}

	public boolean isLinha1Alterada() {
		return linha1Alterada;
	}

	public void setLinha1Alterada(boolean linha1Alterada) {
		this.linha1Alterada = linha1Alterada;
	}

	public boolean isLinha2Alterada() {
		return linha2Alterada;
	}

	public void setLinha2Alterada(boolean linha2Alterada) {
		this.linha2Alterada = linha2Alterada;
	}

	/** Whether the text is also shown on the keyboard's own display. */
	public boolean isDisplayTeclado() {
		return displayTeclado;
	}

	public void setDisplayTeclado(boolean displayTeclado) {
		this.displayTeclado = displayTeclado;
	}

	/** Listener run after each change of a line; null removes it. */
	public void setChange(Runnable change) {
		this.change = change;
	}

	private void avisaMudanca() {
		Runnable acao = change;
		if (acao != null) {
			acao.run();
		}
	}
}
