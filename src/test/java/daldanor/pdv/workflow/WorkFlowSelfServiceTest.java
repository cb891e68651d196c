package daldanor.pdv.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.controller.BaseController;
import daldanor.controller.TipoStatusCliente;
import daldanor.controller.WorkFlowController;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.PdvTipo;
import daldanor.entidades.TipoControlePesoSelf;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.DlgListaSelecao;
import daldanor.tela.Tela;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

/**
 * Conferência de peso do self checkout com balança. Nada no programa entrega as leituras da balança ao
 * fluxo (recebePeso não tem chamador e o PDV de desktop não cria a balança), então o teste as entrega
 * como a balança entregaria.
 */
public class WorkFlowSelfServiceTest {

	/** Tela sem janelas: painéis criados nenhum e a thread da interface é a que chama. */
	private static class TelaSemJanela extends Tela {

		private final Tela anterior = Tela.get();

		TelaSemJanela() {
			instance = this;
		}

		void restaura() {
			instance = anterior;
		}

		@Override
		public void executaThreadUI(Runnable acao) {
			acao.run();
		}

		@Override
		protected <T> T criaDialogo(Class<T> clazz) {
			return null;
		}

		@Override
		protected DlgListaSelecao criaDialogoSelecao(boolean multiSelecao) {
			return null;
		}
	}

	private static void aguarda(BooleanSupplier condicao) throws InterruptedException {
		for (int i = 0; i < 50 && !condicao.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condicao.getAsBoolean());
	}

	/** Item de 1 unidade registrado na venda, de mercadoria com peso e margem de 10%. */
	private static VendaItem item(Venda venda, double peso) {
		Mercadoria merc = new Mercadoria();
		merc.setId(2);
		merc.setCodigo("2002");
		merc.setPeso(peso);
		merc.setMargemPeso(10);
		merc.setControlePesoSelf(TipoControlePesoSelf.CONTROLA);
		VendaItem item = VendaItem.newVendaItem();
		item.setMercadoria(merc);
		item.setQtde(1);
		venda.getItens().add(item);
		return item;
	}

	@Test
	public void pesoDoItemNaMargemLiberaORegistroEPesoQueNaoConfereMantemOBloqueio() throws Exception {
		BancoTeste.pdv();
		PdvDaldanor pdv = PdvDaldanor.get();
		PdvLocal local = pdv.getPdvLocal();
		TelaSemJanela tela = new TelaSemJanela();
		Venda venda = BancoTeste.venda();
		local.setVendaAtiva(venda);
		new WorkFlowController();
		WorkFlowSelfService self = new WorkFlowSelfService();
		try {
			self.recebePeso(0);
			self.notificaEventoLocal(TipoEventoWorkFlow.INICIO_APLICACAO, null);

			self.notificaEventoLocal(TipoEventoWorkFlow.REGISTRO_ITEM_APOS, item(venda, 0.5));
			assertTrue(pdv.contemStatus(PdvStatus.AGUARDANDO_PESO));
			self.recebePeso(0.52);
			aguarda(() -> !pdv.contemStatus(PdvStatus.AGUARDANDO_PESO));
			assertEquals(0.52, local.getUltimoPesoSelf(), 0.001);

			self.notificaEventoLocal(TipoEventoWorkFlow.REGISTRO_ITEM_APOS, item(venda, 0.5));
			self.recebePeso(0.82);
			aguarda(() -> TipoStatusCliente.SYS_PAINEL_PESO_NAO_CONFERE_COM_ITEM.getDescricao().equals(pdv.getStatusCliente()));
			assertTrue(pdv.contemStatus(PdvStatus.AGUARDANDO_PESO));
			assertEquals(0.52, local.getUltimoPesoSelf(), 0.001);
		} finally {
			self.notificaEventoLocal(TipoEventoWorkFlow.FECHAMENTO_CAIXA_APOS, null);
			local.setVendaAtiva(null);
			local.setUltimoPesoSelf(0);
			BaseController.workFlowController = null;
			tela.restaura();
		}
	}

	@Test
	public void painelLimpoDuranteAVendaMostraAVendaENoFimVoltaAoPainelInicial() throws Exception {
		Pdv cadastro = BancoTeste.pdv();
		PdvDaldanor pdv = PdvDaldanor.get();
		PdvTipo tipo = cadastro.getTipo();
		List<PdvStatus> status = new ArrayList<>(pdv.getStatus());
		TelaSemJanela tela = new TelaSemJanela();
		cadastro.setTipo(PdvTipo.SELF_CHECKOUT);
		try {
			new WorkFlowController();
			// o item registrado limpa o painel: a tela de venda fica
			pdv.defineStatus(PdvStatus.REGISTRANDO_ITEM);
			pdv.clearStatusCliente();
			assertNull(pdv.getStatusCliente());
			// a venda paga ou cancelada limpa o painel e volta ao caixa aberto: o painel inicial
			pdv.clearStatusCliente();
			pdv.defineStatus(PdvStatus.CAIXA_ABERTO);
			assertEquals(TipoStatusCliente.SYS_PAINEL_INICIAL.getDescricao(), pdv.getStatusCliente());
		} finally {
			BaseController.workFlowController = null;
			cadastro.setTipo(tipo);
			pdv.getStatus().clear();
			pdv.getStatus().addAll(status);
			pdv.clearStatusCliente();
			tela.restaura();
		}
	}
}
