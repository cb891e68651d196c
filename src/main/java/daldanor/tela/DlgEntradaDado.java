/*
 * Base for single-value input dialogs. mostrar records the title and expected TipoDado, then hands
 * drawing to the subclass's doMostrar. OK and Cancel post ENTRA or ESC keyboard events to the PDV
 * input queue.
 */
package daldanor.tela;

import daldanor.dispositivos.Display;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.TipoDado;
import daldanor.pdv.EntradaDado.Dado;
import daldanor.pdv.PdvDaldanor;

public abstract class DlgEntradaDado extends DlgBase {

	public static Display display;

	protected TipoDado tipoDado;
	protected String titulo;

	public abstract void doMostrar(String titulo);

	public void mostrar(String titulo, TipoDado tipoDado) {
		// Both fields are set before doMostrar, so the subclass can read tipoDado and titulo while
		// building the dialog.
		this.tipoDado = tipoDado;
		this.titulo = titulo;
		doMostrar(titulo);

	}

	protected void botaoOK() {
		if (liberaAcaoBotao) { // processa o botão somente uma vez
			Dado dado = new Dado();
			dado.dispositivo = DispositivoEntrada.TECLADO;
			dado.operacao = Operacao.ENTRA;
			PdvDaldanor.get().getEntradaDado().insereDado(dado);
		}
		liberaAcaoBotao = false;
	}

	protected void botaoCancelar() {
		if (liberaAcaoBotao) { // processa o botão somente uma vez
			Dado dado = new Dado();
			dado.dispositivo = DispositivoEntrada.TECLADO;
			dado.operacao = Operacao.ESC;
			// ESC carries an empty value, while ENTRA from botaoOK carries none.
			dado.valor = "";
			PdvDaldanor.get().getEntradaDado().insereDado(dado);
		}
		liberaAcaoBotao = false;
	}
}
