/*
 * Swing screens are built from the JSON layouts under /tela and then checked. The standard layout
 * must yield one operator frame with its items grid, its total, a 60-column display and 34
 * buttons. Clicking the button labelled Cancela venda must put a CANCELA_VENDA keyboard entry into
 * the PDV's input. The self layout must have a panel for each of eight client statuses, and every
 * test disposes the frames it created in a finally block.
 */
package daldanor.tela.swing.componentes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.controller.TipoStatusCliente;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.TipoDado;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.Frame;
import daldanor.tela.GridMercadoria;
import daldanor.tela.swing.customizados.componentes.DaldanorButton;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import java.awt.Component;
import java.awt.Container;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class SwingTelaTest {

	@Test
	public void leiautePadraoViraComponentesEOBotaoPoeSuaOperacaoNaEntradaDeDados() throws Exception {
		BancoTeste.pdv();
		String leiaute = new String(SwingTelaTest.class.getResourceAsStream("/tela/telaPadrao.json").readAllBytes(), StandardCharsets.UTF_8);
		// The style helper is constructed and discarded before the screen is built, so only its
		// constructor's effects are used.
		new SwingEstiloHelper();
		SwingTela tela = new SwingTela(leiaute);
		try {
			assertEquals(1, tela.getTelasCriadas().size());
			assertEquals("frame_operador", tela.getFrameOperador().getNome());
			assertTrue(tela.getComponente("itens") instanceof GridMercadoria);
			assertEquals(ComponenteSistema.TOTAL_VENDA, tela.getComponente("total").getSistema());
			assertEquals(60, tela.getDisplay().getQtdeColunas());
			List<DaldanorButton> botoes = new ArrayList<>();
			botoes((JFrame) tela.getFrameOperador().getComponenteVisual(), botoes);
			// Counts every DaldanorButton anywhere in the frame, so adding or removing a button in
			// telaPadrao.json changes this number.
			assertEquals(34, botoes.size());

			// get() throws when no button text contains Cancela venda, which fails the test at
			// this line.
			DaldanorButton cancelaVenda = botoes.stream().filter(b -> b.getText().contains("Cancela venda")).findFirst().get();
			// The click runs on the Swing event thread, and invokeAndWait returns only after its
			// listeners have run.
			SwingUtilities.invokeAndWait(cancelaVenda::doClick);
			// lePacote waits for the next entry, and the 10-second limit fails the test if the
			// click put nothing in the input.
			EntradaDado.Dado dado = assertTimeoutPreemptively(Duration.ofSeconds(10),
					() -> PdvDaldanor.get().getEntradaDado().lePacote(new EntradaDado.EntradaParam(TipoDado.TEXTO, null)));
			assertEquals(Operacao.CANCELA_VENDA, dado.operacao);
			assertEquals(DispositivoEntrada.TECLADO, dado.dispositivo);
		} finally {
			for (Frame frame : tela.getTelasCriadas()) {
				SwingUtilities.invokeAndWait(((JFrame) frame.getComponenteVisual())::dispose);
			}
		}
	}

	@Test
	public void leiauteSelfTemOsPaineisQueOsFluxosSelfECrmMostram() throws Exception {
		BancoTeste.pdv();
		String leiaute = new String(SwingTelaTest.class.getResourceAsStream("/tela/telaSelf.json").readAllBytes(), StandardCharsets.UTF_8);
		new SwingEstiloHelper();
		SwingTela tela = new SwingTela(leiaute);
		try {
			for (TipoStatusCliente painel : EnumSet.of(TipoStatusCliente.SYS_PAINEL_INICIAL, TipoStatusCliente.SYS_PAINEL_PRIMEIRA_MERCADORIA,
					TipoStatusCliente.SYS_PAINEL_COLOCA_MERCADORIA, TipoStatusCliente.SYS_PAINEL_AGUARDA_FISCAL, TipoStatusCliente.SYS_PAINEL_FISCAL,
					TipoStatusCliente.SYS_PAINEL_CARTAO_ESTACIONAMENTO, TipoStatusCliente.SYS_PAINEL_ENCERRA_VENDA, TipoStatusCliente.SYS_PAINEL_CLIENTE_CRM)) {
				// The enum name is the failure message, while the panel is looked up by its
				// description.
				assertTrue(tela.temPainelStatusCliente(painel.getDescricao()), painel.name());
			}
		} finally {
			for (Frame frame : tela.getTelasCriadas()) {
				SwingUtilities.invokeAndWait(((JFrame) frame.getComponenteVisual())::dispose);
			}
		}
	}

	/**
	 * Walks the component tree depth-first. A DaldanorButton is collected but not searched inside,
	 * while every other container is descended into, starting with the frame's root pane.
	 */
	private static void botoes(Container pai, List<DaldanorButton> botoes) {
		for (Component c : pai.getComponents()) {
			if (c instanceof DaldanorButton) {
				botoes.add((DaldanorButton) c);
			} else if (c instanceof Container) {
				botoes((Container) c, botoes);
			}
		}
	}
}
