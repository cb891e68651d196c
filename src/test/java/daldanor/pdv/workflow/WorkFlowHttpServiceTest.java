/*
 * Builds a WorkFlowHttpService for store 1 and PDV 1 against the local workflow endpoint. It
 * checks the events the service registers, a remote button action, the answer to the data request
 * that action returns, and a payment limit. Action payloads travel as JSON strings, which
 * WorkFlowGson decodes into the packet types.
 */
package daldanor.pdv.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.ServicosExternosTeste;
import daldanor.entidades.TipoDado;
import daldanor.entidades.servicos.ConfigServicoWorkFlow;
import daldanor.pdv.workflow.vos.PacoteAcao;
import daldanor.pdv.workflow.vos.PacoteContexto;
import daldanor.pdv.workflow.vos.PacoteDados;
import daldanor.pdv.workflow.vos.PacoteNotificacao;
import daldanor.pdv.workflow.vos.PacoteReposta;
import daldanor.pdv.workflow.vos.PacoteSolicitaDados;
import daldanor.pdv.workflow.vos.PacoteVendaFinaliz;

import org.junit.jupiter.api.Test;

/**
 * Um serviço de workflow remoto por HTTP (o "clube" dos serviços externos): os eventos que ele monitora, a ação
 * de botão que pede o CPF, a resposta a esse pedido, que define o contexto do cliente, e a recusa de um
 * pagamento acima do limite.
 */
public class WorkFlowHttpServiceTest {

	/**
	 * Wraps the data in a notification for store 1 and PDV 1. numAcao ties an answer to the action
	 * that asked for it and is null for plain events.
	 */
	private static PacoteNotificacao evento(TipoEventoWorkFlow tipo, Integer numAcao, PacoteDados dados) {
		PacoteNotificacao pct = new PacoteNotificacao();
		pct.setCodigoLoja(1);
		pct.setCodigoPdv(1);
		pct.setEvento(tipo);
		pct.setNumAcao(numAcao);
		pct.setDados(dados);
		return pct;
	}

	@Test
	public void pedeOCpfPelaAcaoDefineOContextoDoClienteERecusaPagamentoAcimaDoLimite() throws Exception {
		ConfigServicoWorkFlow cfg = new ConfigServicoWorkFlow();
		cfg.setUrlBase(ServicosExternosTeste.url("/workflow"));
		cfg.setAlias("clube");
		cfg.setToken("wf-token");
		WorkFlowHttpService servico = new WorkFlowHttpService(cfg, 1, 1);

		// The first registered event is the synchronous before-payment event, which asks for the
		// payment data. Four events are registered in all.
		WorkFlowEvento pagamento = servico.getEventosRegistrados().get(0);
		assertEquals(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, pagamento.getTipoEventoWorkFlow());
		assertTrue(pagamento.isSincrono() && pagamento.pedeDado("finalizadora"));
		assertEquals(4, servico.getEventosRegistrados().size());

		PacoteAcao acao = new PacoteAcao();
		acao.setAcao("identifica");
		// The action named identifica is answered with a data request whose payload decodes to a
		// CPF request.
		AcaoWork pedido = servico.executaAcaoRemota(acao).getAcoes().get(0);
		assertEquals(TipoAcaoWork.SOLICITA_DADOS, pedido.getAcao());
		assertEquals(TipoDado.CPF, WorkFlowGson.getGson().fromJson(pedido.getDados(), PacoteSolicitaDados.class).getTipoDado());

		PacoteDados cpf = new PacoteDados();
		cpf.setValorInformado("52998224725");
		// Sending the CPF back under the request's action number returns a context definition with
		// the customer's name and birth date. A CPF the server does not recognise comes back
		// flagged as an error.
		PacoteReposta resposta = servico.notificaEventoRemoto(evento(TipoEventoWorkFlow.ENVIO_DADOS_SOLICITADO, pedido.getNumAcao(), cpf));
		assertEquals(TipoAcaoWork.DEFINE_CONTEXTO, resposta.getAcoes().get(0).getAcao());
		PacoteContexto contexto = WorkFlowGson.getGson().fromJson(resposta.getAcoes().get(0).getDados(), PacoteContexto.class);
		assertEquals("Carlos Cliente", contexto.getNomeCliente());
		assertEquals("12/03/1985", contexto.getDataNascimentoCliente());
		cpf.setValorInformado("11111111111");
		assertTrue(servico.notificaEventoRemoto(evento(TipoEventoWorkFlow.ENVIO_DADOS_SOLICITADO, pedido.getNumAcao(), cpf)).isComErro());

		PacoteDados dinheiro = new PacoteDados();
		PacoteVendaFinaliz finaliz = new PacoteVendaFinaliz();
		finaliz.setCodigo(1);
		// 600 exceeds the 500,00 limit and is refused with an error message, while exactly 500
		// passes, so the limit is inclusive.
		finaliz.setValor(600);
		dinheiro.setFinalizadora(finaliz);
		PacoteReposta recusa = servico.notificaEventoRemoto(evento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, null, dinheiro));
		assertTrue(recusa.getErro().contains("acima do limite de R$ 500,00"), recusa.getErro());
		finaliz.setValor(500);
		assertFalse(servico.notificaEventoRemoto(evento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, null, dinheiro)).isComErro());
	}
}
