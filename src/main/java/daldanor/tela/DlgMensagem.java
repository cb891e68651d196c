/*
 * Base for message dialogs. mostrar records the TipoMensagem and leaves drawing to doMostrar, and
 * pressing OK is posted to the PDV input queue.
 */
package daldanor.tela;

import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.pdv.EntradaDado.Dado;
import daldanor.pdv.PdvDaldanor;

public abstract class DlgMensagem extends DlgBase {

    protected TipoMensagem tipoMensagem;

    protected abstract void doMostrar(String titulo, String mensagem);

    public void mostrar(TipoMensagem tipo, String titulo, String mensagem) {
    	this.tipoMensagem = tipo;
        doMostrar(titulo, mensagem);
    }

    protected void botaoOK() {
		if (liberaAcaoBotao) {
			Dado dado = new Dado();
			dado.dispositivo = DispositivoEntrada.TECLADO;
			// OK is reported as ESC, not ENTRA, and carries no value.
			dado.operacao = Operacao.ESC;
			PdvDaldanor.get().getEntradaDado().insereDado(dado);
		}
		liberaAcaoBotao = false;
    }

	public TipoMensagem getTipoMensagem() {
		return this.tipoMensagem;
	}
}
