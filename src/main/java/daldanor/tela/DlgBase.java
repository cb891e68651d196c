package daldanor.tela;

import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.Tecla;
import daldanor.pdv.PdvDaldanor;

/**
 * Base dos diálogos. liberaAcaoBotao deixa os botões agirem uma única vez por exibição.
 */
public abstract class DlgBase implements EscutaTecla {

	protected boolean liberaAcaoBotao;

	public abstract void fechar();

	/**
	 * Chamado por toda exibição: libera os botões e registra o diálogo como o aberto na tela.
	 */
	protected void beforeMostrar() {
		liberaAcaoBotao = true;
		Tela.get().registraDialogo(this);
	}

	/**
	 * Envia a operação com o valor para a fila de entrada de dados, como tecla do teclado.
	 */
	protected void botaoPressionado(Operacao operacao, Object valor) {
		PdvDaldanor.get().getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, operacao, valor);
	}

	@Override
	public void echoTecla(Tecla tecla) {
	}
}
