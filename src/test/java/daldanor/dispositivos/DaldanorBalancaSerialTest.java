/*
 * Drives the weighing step of the self-checkout flow end to end. The test swaps in a windowless
 * screen, starts the workflow, and reports an item that requires weight control. It then appends
 * readings to the port files and polls until the PDV reacts. Every shared singleton it changes is
 * put back in the finally block.
 */
package daldanor.dispositivos;

import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.controller.BaseController;
import daldanor.controller.WorkFlowController;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.PdvTipo;
import daldanor.entidades.TipoControlePesoSelf;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.pdv.workflow.WorkFlowSelfServiceEsteira;
import daldanor.tela.DlgListaSelecao;
import daldanor.tela.Tela;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

/**
 * Self checkout com balança e esteira nas portas que a PdvFabricaImpl cria, registradas no PdvDaldanor como o início
 * do programa as registra (PdvDaldanor.registraDispositivo); o teste faz o papel dos aparelhos nos arquivos.
 */
public class DaldanorBalancaSerialTest {

	/** Tela sem janelas que guarda as mensagens de processamento abertas. */
	private static class TelaTeste extends Tela {

		/**
		 * The screen current at construction, put back by restaura.
		 */
		private final Tela anterior = Tela.get();
		/**
		 * Keyed by message key, so closing a message removes the entry that opened it; the test
		 * waits for the map to empty.
		 */
		private final Map<String, String> processando = new ConcurrentHashMap<>();

		TelaTeste() {
			instance = this;
		}

		void restaura() {
			instance = anterior;
		}

		@Override
		public void executaThreadUI(Runnable acao) {
			// Runs UI work on the calling thread, so no display thread is needed.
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

		@Override
		public void mostraMensagemProcessando(String chave, String mensagem) {
			processando.put(chave, mensagem);
		}

		@Override
		public void fechaMensagemProcessando(String chave) {
			processando.remove(chave);
		}
	}

	private static void aguarda(Callable<Boolean> condicao) throws Exception {
		// Polls up to 50 times, 100 ms apart (about five seconds), then asserts the condition once
		// more so that a timeout fails the test.
		for (int i = 0; i < 50 && !condicao.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condicao.call());
	}

	private static Dispositivo registra(PdvDaldanor pdv, PdvDispositivoTipo tipo, Path porta) throws Exception {
		PdvDispositivo d = new PdvDispositivo();
		d.setTipo(tipo);
		d.setPorta(porta.toString());
		Dispositivo disp = PdvFabrica.getInstance().criaDispositivo(d);
		// The registration method is reached by reflection with setAccessible, so the PDV holds
		// the device just as it does after startup.
		Method registra = PdvDaldanor.class.getDeclaredMethod("registraDispositivo", PdvDispositivo.class, Dispositivo.class);
		registra.setAccessible(true);
		registra.invoke(pdv, d, disp);
		return disp;
	}

	private static void escreve(Path porta, String linha) throws Exception {
		// Appends rather than overwriting, so what the PDV wrote to the port file, such as the
		// conveyor command, stays in place.
		Files.writeString(porta, linha + "\n", StandardOpenOption.APPEND);
	}

	@Test
	public void pesoLidoNaPortaConfereOItemEAEsteiraOTransporta() throws Exception {
		Path pasta = BancoTeste.inicia();
		Pdv pdvCadastro = BancoTeste.pdv();
		PdvDaldanor pdv = PdvDaldanor.get();
		PdvLocal local = pdv.getPdvLocal();
		PdvTipo tipo = pdvCadastro.getTipo();
		// Switches the registered PDV to self-checkout so the workflow takes the conveyor variant
		// asserted below; the original type is restored in finally.
		pdvCadastro.setTipo(PdvTipo.SELF_CHECKOUT);
		TelaTeste tela = new TelaTeste();
		Path portaBalanca = pasta.resolve("balanca.txt");
		Path portaEsteira = pasta.resolve("esteira.txt");
		Dispositivo balanca = registra(pdv, PdvDispositivoTipo.BALANCA, portaBalanca);
		Dispositivo esteira = registra(pdv, PdvDispositivoTipo.ESTEIRA, portaEsteira);
		Venda venda = BancoTeste.venda();
		local.setVendaAtiva(venda);
		WorkFlowController workFlow = null;
		try {
			workFlow = new WorkFlowController();
			assertTrue(pdv.getWorkFlowSelfServiceBasico() instanceof WorkFlowSelfServiceEsteira);
			workFlow.notificaEvento(TipoEventoWorkFlow.INICIO_APLICACAO);
			Mercadoria merc = new Mercadoria();
			merc.setId(2);
			merc.setPeso(0.5);
			merc.setMargemPeso(10);
			merc.setControlePesoSelf(TipoControlePesoSelf.CONTROLA);
			VendaItem item = VendaItem.newVendaItem();
			item.setMercadoria(merc);
			item.setQtde(1);
			venda.getItens().add(item);
			workFlow.notificaEvento(TipoEventoWorkFlow.REGISTRO_ITEM_APOS, item);
			assertTrue(pdv.contemStatus(PdvStatus.AGUARDANDO_PESO));

			// 0.52 is close to the 0.5 expected for the mercadoria, so the waiting status must
			// clear.
			escreve(portaBalanca, "0.52");
			aguarda(() -> !pdv.contemStatus(PdvStatus.AGUARDANDO_PESO));
			// Once the weight is accepted, the PDV must write TRANSPORTA to the conveyor port and
			// show a processing message, which the OK written back must close.
			aguarda(() -> Files.readString(portaEsteira).contains("TRANSPORTA"));
			assertTrue(tela.processando.containsValue("Aguarde, efetuando o transporte..."));
			escreve(portaEsteira, "OK");
			aguarda(() -> tela.processando.isEmpty());
		} finally {
			// Runs even after a failed assertion: it closes the devices, clears the balanca and
			// esteira fields by reflection, and resets the workflow, sale and screen.
			if (workFlow != null) {
				workFlow.notificaEvento(TipoEventoWorkFlow.FECHAMENTO_CAIXA_APOS);
			}
			balanca.close();
			esteira.close();
			for (String campo : new String[] { "balanca", "esteira" }) {
				Field f = PdvDaldanor.class.getDeclaredField(campo);
				f.setAccessible(true);
				f.set(pdv, null);
			}
			pdv.setWorkFlowSelfServiceBasico(null);
			BaseController.workFlowController = null;
			pdvCadastro.setTipo(tipo);
			local.setVendaAtiva(null);
			local.setUltimoPesoSelf(0);
			tela.restaura();
		}
	}
}
