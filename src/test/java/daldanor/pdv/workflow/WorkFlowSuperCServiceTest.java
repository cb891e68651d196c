/*
 * Runs the Super C workflow service against the local HTTP endpoint at /superc. It registers a
 * SUPER_C ConfigServico with the host, token host and credentials, builds a WorkFlowController
 * without a screen, and sends ENCERRAMENTO_VENDA_APOS twice for the same sale. Before each call
 * the customer's answer is queued on the PDV input, so the service finds it when it asks. The
 * first call must register points and show them; the second, for the same COO, must show the
 * already-registered message.
 */
package daldanor.pdv.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.ServicosExternosTeste;
import daldanor.controller.BaseController;
import daldanor.controller.BaseIO;
import daldanor.controller.WorkFlowController;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.Tecla;
import daldanor.entidades.Venda;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;

import org.junit.jupiter.api.Test;

/**
 * O Super C do catálogo, criado pelo WorkFlowController: no fim da venda o cliente aceita participar e a compra
 * vai com o CPF dele, com o token pedido antes; a mesma compra outra vez é recusada e o PDV mostra o motivo.
 */
public class WorkFlowSuperCServiceTest {

	private static void clienteAceita() {
		// Builds a keyboard entry carrying the key '1', which stands for the customer accepting.
		EntradaDado.Dado sim = new EntradaDado.Dado();
		sim.dispositivo = DispositivoEntrada.TECLADO;
		sim.operacao = Operacao.TECLA;
		sim.valor = Tecla.fromDescricao("1");
		PdvDaldanor.get().getEntradaDado().insereDado(sim);
	}

	@Test
	public void registraACompraDoClienteQueAceitaERecusaAMesmaCompraOutraVez() throws Exception {
		String url = ServicosExternosTeste.url("/superc");
		ConfigServico config = ServicosExternosTeste.servico(903, TipoServico.SUPER_C, "{hostName:'" + url + "',hostNameToken:'" + url
				+ "/token',chaveAPI:'sc-api',chaveToken:'sc-chave',empresaConsulta:'MERCADO',userName:'loja1',password:'sc123'}", null);
		try {
			WorkFlowController workFlow = ServicosExternosTeste.workFlowSemTela();
			Venda venda = BancoTeste.venda(24.90, 8.49);
			venda.setCpfCnpjCliente("52998224725");
			// Empties the input queue so that a key left over by another test is not taken as the
			// answer.
			PdvDaldanor.get().getEntradaDado().limpaFilaDados();

			clienteAceita();
			assertTrue(workFlow.notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS, venda));
			// The text depends on what the /superc endpoint answers for this sale, so a change in
			// that answer changes this string.
			assertEquals("Compra registrada no Super C: 33 pontos (saldo 33)", BaseIO.getInstance().getMensagem());
			clienteAceita();
			// The return value is not checked here; only the message shows that the repeated COO
			// was refused.
			workFlow.notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS, venda);
			assertEquals("Super C: Cupom " + venda.getCoo() + " já registrado", BaseIO.getInstance().getMensagem());
		} finally {
			BaseController.workFlowController = null;
			ServicosExternosTeste.removeServico(config);
		}
	}
}
