/*
 * Processing message that can be cancelled: Cancel posts one ESC keyboard event with an empty
 * value to the PDV input queue, gated by the inherited one-shot flag.
 */
package daldanor.tela;

import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.pdv.EntradaDado.Dado;
import daldanor.pdv.PdvDaldanor;

public abstract class DlgMensagemAguardaDado extends DlgMensagemProcessando {

    protected void botaoCancelar() {
		if (liberaAcaoBotao) {
			Dado dado = new Dado();
			dado.dispositivo = DispositivoEntrada.TECLADO;
			dado.operacao = Operacao.ESC;
			dado.valor = "";
			PdvDaldanor.get().getEntradaDado().insereDado(dado);
		}
		liberaAcaoBotao = false;
    }
}
