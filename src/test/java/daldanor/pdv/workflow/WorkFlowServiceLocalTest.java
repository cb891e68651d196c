/*
 * Checks that a workflow service described by a WORKFLOW ConfigServico row is created by
 * WorkFlowController from the Java class named in its JSON, and that it receives only the events
 * it declares. The test inserts the row, builds the controller and looks the service up by alias.
 * It then sends events through the CarrinhoController, which hands them on to the workflow, and
 * asserts three things: the boolean answers, the order of events the service saw, and which
 * controller was attached to it. The finally block deletes the row and clears the static
 * workFlowController, so the next test starts without this service.
 */
package daldanor.pdv.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.common.persistance.Dao;
import daldanor.controller.BaseController;
import daldanor.controller.CarrinhoController;
import daldanor.controller.WorkFlowController;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.Venda;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class WorkFlowServiceLocalTest {

	/**
	 * Serviço local de uma loja, nomeado pela classe Java da configuração de workflow: acompanha os
	 * itens e recusa encerrar vendas acima de 100,00.
	 */
	public static class LimiteVenda extends WorkFlowServiceLocal {

		/**
		 * Every event that reaches doNotificaEventoLocal, in arrival order; the test compares it
		 * with the expected sequence.
		 */
		final List<TipoEventoWorkFlow> recebidos = new ArrayList<>();

		/**
		 * Takes the configuration and ignores it, since this service needs no settings from it.
		 */
		public LimiteVenda(ConfigServico config) {
		}

		@Override
		protected List<WorkFlowEvento> controle() {
			// Only these two events are declared. CANCELAMENTO_ITEM_APOS is left out, so the
			// service must never see it even though the cart sends it.
			List<WorkFlowEvento> eventos = new ArrayList<>();
			eventos.add(new WorkFlowEvento(TipoEventoWorkFlow.REGISTRO_ITEM_APOS, null, true));
			eventos.add(new WorkFlowEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_ANTES, null, true));
			return eventos;
		}

		@Override
		protected boolean doNotificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado) {
			recebidos.add(evento);
			// Any event other than ENCERRAMENTO_VENDA_ANTES is accepted. For that event the value
			// is cast to Venda: a net value of 60 passes, and 110 (60 + 50) is refused.
			return evento != TipoEventoWorkFlow.ENCERRAMENTO_VENDA_ANTES || ((Venda) valorInformado).getValorLiquido() <= 100;
		}

		@Override
		public String getAlias() {
			return "limite";
		}
	}

	@Test
	public void servicoDaConfiguracaoDeWorkflowRecebeOsEventosDaVendaQueMonitoraERecusaOEncerramento() throws Exception {
		BancoTeste.pdv();
		ConfigServico config = new ConfigServico();
		config.setId(81);
		config.setTipoServico(TipoServico.WORKFLOW);
		config.setAtivo(true);
		// getName gives the binary name of the nested class (with '$'), the form a class loader
		// accepts.
		config.setJsonConfigs("{classeJava:'" + LimiteVenda.class.getName() + "',alias:'limite'}");
		ConfigServicoDao dao = Dao.getDao(ConfigServicoDao.class);
		dao.insert(config);
		try {
			WorkFlowController workFlow = new WorkFlowController();
			// The alias 'limite' is the one getAlias returns.
			LimiteVenda servico = (LimiteVenda) workFlow.buscaServico("limite");
			// o carrinho avisa o workflow pelo BaseController, como no registro e no encerramento da venda
			CarrinhoController carrinho = BaseController.getCarrinhoController();
			Venda pequena = BancoTeste.venda(60);
			Venda grande = BancoTeste.venda(60, 50);

			assertTrue(carrinho.notificaEvento(TipoEventoWorkFlow.REGISTRO_ITEM_APOS, pequena.getItens().get(0)));
			// No service declares this event, and the answer is still true, so an unclaimed event
			// does not block the cart.
			assertTrue(carrinho.notificaEvento(TipoEventoWorkFlow.CANCELAMENTO_ITEM_APOS, pequena.getItens().get(0)));
			assertTrue(carrinho.notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_ANTES, pequena));
			assertFalse(carrinho.notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_ANTES, grande));

			assertEquals(List.of(TipoEventoWorkFlow.REGISTRO_ITEM_APOS, TipoEventoWorkFlow.ENCERRAMENTO_VENDA_ANTES,
					TipoEventoWorkFlow.ENCERRAMENTO_VENDA_ANTES), servico.recebidos);
			// The service must be attached to the same controller that built it.
			assertSame(workFlow, servico.controller);
		} finally {
			BaseController.workFlowController = null;
			dao.delete(config);
		}
	}
}
