/*
 * Base for dialogs with several input fields. mostrar delegates drawing to doMostrar, OK posts
 * ENTRA and Cancel posts ESC with an empty value to the PDV input queue. Neither event carries
 * field values.
 */
package daldanor.tela;

import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.pdv.EntradaDado.Dado;
import daldanor.pdv.PdvDaldanor;

public abstract class DlgMultiEntradaDado extends DlgBase {

	public abstract void doMostrar(String titulo);

	public void mostrar(String titulo) {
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
			dado.valor = "";
			PdvDaldanor.get().getEntradaDado().insereDado(dado);
		}
		liberaAcaoBotao = false;
	}
}
