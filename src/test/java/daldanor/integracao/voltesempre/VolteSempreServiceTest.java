/*
 * Registers a temporary Volte Sempre service and builds a two-item sale, one item with an eligible
 * barcode and one with an ineligible barcode. It checks blocking the credit, unblocking it, the
 * discount applied during totalisation and the consumption at the end of the sale. Totalisation is
 * reached by reflection on BaseController: a field switches the service on, and totalizaVenda is
 * invoked on the cart controller. The flag and the PDV status are restored in a finally block so
 * that later code sees the controller as before.
 */
package daldanor.integracao.voltesempre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.ServicosExternosTeste;
import daldanor.controller.BaseController;
import daldanor.controller.CarrinhoController;
import daldanor.controller.TipoWorkCookie;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Venda;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.voltesempre.entitdade.VolteSempreCreditoResponse;
import daldanor.pdv.PdvDaldanor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/**
 * O crédito Volte Sempre do cliente, pelo serviço configurado no catálogo: bloqueado para a venda sobre os itens
 * elegíveis, devolvido ao desbloquear; na totalização da venda com o CPF na nota vira desconto no item elegível e
 * é gasto no fim da venda.
 */
public class VolteSempreServiceTest {

	private static final String CAFE = "7896543210982", FEIJAO = "7890000000017", CPF = "52998224725";

	@Test
	public void bloqueiaOCreditoSoNosItensElegiveisDevolveAoDesbloquearEDescontaNaTotalizacaoOQueOFimDaVendaGasta() throws Exception {
		// The item values are 17.90 and 8.49 in that order, and only the first item gets the
		// eligible barcode.
		Venda venda = BancoTeste.venda(17.90, 8.49);
		venda.getItens().get(0).setCodigoInformado(CAFE);
		venda.getItens().get(1).setCodigoInformado(FEIJAO);
		ConfigServico config = ServicosExternosTeste.servico(901, TipoServico.VOLTE_SEMPRE,
				"{hostAmbiente:'" + ServicosExternosTeste.url("/voltesempre") + "',tokeAcesso:'vs-token',loja:'Loja 1'}", null);
		VolteSempreService servico;
		try {
			// The service is obtained while the catalogue entry exists, and the entry is then
			// removed. The EAN list checked next is the one loaded at creation.
			servico = VolteSempreService.get();
		} finally {
			ServicosExternosTeste.removeServico(config);
		}
		assertTrue(servico.getEans().contains(CAFE) && !servico.getEans().contains(FEIJAO), servico.getEans().toString());

		VolteSempreCreditoResponse bloqueio = servico.bloqueiaCredito(venda, CPF);
		// Only the eligible item appears in the block, with a credit of 10.0. A second block
		// attempt for the same sale and CPF is refused while the first is still pending.
		assertEquals(1, bloqueio.getMercadorias().size());
		assertEquals(CAFE, bloqueio.getMercadorias().get(0).getEan());
		assertEquals(10.0, bloqueio.getMercadorias().get(0).getDesconto());
		assertTrue(servico.bloqueiaCredito(venda, CPF).getMensagem().contains("bloqueio em andamento"));

		// Unblocking releases the pending block, so the totalisation below can block the credit
		// again.
		servico.desbloqueiaCredito(bloqueio.getCodigoBloqueio());
		// a totalização, com o serviço ligado no PDV
		venda.setCpfCnpj(CPF);
		CarrinhoController carrinho = BaseController.getCarrinhoController();
		Field ligado = BaseController.class.getDeclaredField("temServicoVolteSempre");
		ligado.setAccessible(true);
		Method totaliza = BaseController.class.getDeclaredMethod("totalizaVenda", Venda.class);
		totaliza.setAccessible(true);
		// The cashier is set to open before totalising. It is set again in the finally block so
		// that following code starts from the same status.
		PdvDaldanor.get().defineStatus(PdvStatus.CAIXA_ABERTO);
		ligado.set(carrinho, true);
		try {
			assertTrue((Boolean) totaliza.invoke(carrinho, venda));
		} finally {
			ligado.set(carrinho, false);
			PdvDaldanor.get().defineStatus(PdvStatus.CAIXA_ABERTO);
		}
		// 17.90 minus the 10.00 credit gives 7.90, and the ineligible item keeps 8.49.
		assertEquals(7.9, venda.getItens().get(0).getValorLiquido());
		assertEquals(8.49, venda.getItens().get(1).getValorLiquido());
		// Consuming the credit clears the stored block code from the work cookie, and a new block
		// attempt then finds no credit left for the CPF.
		carrinho.consomeCreditoVolteSempre(true);
		assertNull(PdvDaldanor.get().getWorkCookieValor(TipoWorkCookie.VOLTE_SEMPRE_COD_BLOQUEIO));
		VolteSempreCreditoResponse semCredito = servico.bloqueiaCredito(venda, CPF);
		assertNull(semCredito.getCodigoBloqueio());
		assertEquals("CPF sem crédito Volte Sempre", semCredito.getMensagem());
	}
}
