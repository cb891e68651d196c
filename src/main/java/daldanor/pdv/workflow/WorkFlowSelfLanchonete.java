/*
 * Before a self-service operation starts, asks the customer whether to eat in or take away and
 * stores the answer as a work cookie, then runs the base start sequence. The question is shown
 * through the consumption-question customer panel when a panel with that description has been
 * created, or otherwise through a two-button confirmation dialog.
 */
package daldanor.pdv.workflow;

import daldanor.controller.TipoStatusCliente;
import daldanor.controller.TipoWorkCookie;
import daldanor.pdv.EntradaDado;
import daldanor.tela.Tela;

import java.util.List;

/**
 * Work flow self service para lanchonete
 */
@SuppressWarnings("serial")
public class WorkFlowSelfLanchonete
        extends WorkFlowSelfServiceBasico {

    @Override
    protected void doIniciaOperacao() {

        Integer opcaoSelecionada = null;
        List<String> statusPaineisCriados = Tela.get().getStatusPaineisCriados();
        boolean contemPainel = false;
        // Matches panel descriptions ignoring case and stops at the first hit.
        for(String s : statusPaineisCriados){
            if(s.equalsIgnoreCase(TipoStatusCliente.SYS_PAINEL_PERGUNTA_CONSUMO.getDescricao())){
                contemPainel = true;
                break;
            }
        }
        if(contemPainel){
            // Shows the consumption-question panel, passing 30 and the initial panel as further
            // arguments; the answer is then read as an int from the next input.
            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_PERGUNTA_CONSUMO.getDescricao(), 30, TipoStatusCliente.SYS_PAINEL_INICIAL.getDescricao());
            EntradaDado.Dado ret = controller.leEntrada();
            opcaoSelecionada = ret.asInt();
        } else {
            opcaoSelecionada = controller.confirma("Deseja comer no local ou levar para viagem?", "Comer no local", "Levar para viagem");
        }

        // String concatenation stores the text "null" if no option came back.
        pdvDaldanor.addWorkCookieJson(TipoWorkCookie.LANCHONETE_PERGUNTA_CONSUMO, opcaoSelecionada + "");
        super.doIniciaOperacao();
    }

}
