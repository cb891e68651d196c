/*
 * Text component set through setTexto, with a column count that stays 0 until setQtdeColunas is
 * called.
 */
package daldanor.tela;

public abstract class Texto extends ComponenteStatus {
	
	private int qtdeColunas;

	public Texto(Componente pai, String nome) {
		super(pai, nome);
	}

	public abstract void setTexto(String texto);

	public int getQtdeColunas() {
		return qtdeColunas;
	}

	public void setQtdeColunas(int qtdeColunas) {
		this.qtdeColunas = qtdeColunas;
	}
}
