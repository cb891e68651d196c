/*
 * Checks the sale's computed totals from items and payments built in memory, with no database.
 */
package daldanor.entidades;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class VendaTest {

	@Test
	public void totaisSomamItensEPagamentosNaoCanceladosComAjustesDoItemEDoSubtotal() {
		Venda venda = Venda.newVenda();
		VendaItem arroz = item(venda, 10);
		arroz.setDesconto(1, 10, TipoCompVendaItem.DESCONTOITEM);
		arroz.setDescontoSubTotal(0.5, TipoCompVendaItem.DESCONTOSUBTOTAL, null, 5);
		VendaItem feijao = item(venda, 30);
		feijao.setAcrescimo(2, 0);
		feijao.setDescontoSubTotal(1.5, TipoCompVendaItem.DESCONTOSUBTOTAL, null, 5);
		feijao.setAcrescimoSubTotal(0.25, TipoCompVendaItem.ACRESCIMOSUBTOTAL, null, 0);
		feijao.setComissao(0.9, 3, TipoCompVendaItem.COMISSAOVENDEDOR);
		VendaItem cancelado = item(venda, 5);
		cancelado.setDescontoSubTotal(1, TipoCompVendaItem.DESCONTOSUBTOTAL, null, 0);
		cancelado.setCancelado(true);

		// Item adjustments go into the items' net: 40 - 1 + 2 = 41. Subtotal ones are summed
		// apart: discounts 0.5 + 1.5 = 2.0, leaving out the cancelled item's 1, and 0.25 added, so
		// 41 - 2 + 0.25 = 39.25. The 0.9 commission changes no total.
		assertEquals(40.0, venda.getValorBruto());
		assertEquals(2.0, venda.getDesconto());
		assertEquals(0.25, venda.getAcrescimo());
		assertEquals(41.0, venda.getValorLiquidoItens());
		assertEquals(39.25, venda.getValorLiquido());
		assertEquals(39.25, arroz.getValorLiquido() + feijao.getValorLiquido());
		assertEquals(2, venda.getNumItensNaoCancelados());

		pagamento(venda, 100, 0).setCancelado(true);
		FinalizadoraValor cartao = pagamento(venda, 20, 0);
		cartao.setDesconto(0.75);
		// The cancelled 100 is ignored and the card's 0.75 discount comes off its 20, giving 19.25
		// paid and 39.25 - 19.25 = 20 remaining.
		assertEquals(19.25, venda.getValorPago());
		assertEquals(20.0, venda.getValorRestante());

		pagamento(venda, 50, 30);
		assertEquals(69.25, venda.getValorPago());
		// Paid 19.25 + 50 = 69.25, above the 39.25 due, so nothing remains; the change is the 30
		// recorded on the payment.
		assertEquals(0.0, venda.getValorRestante());
		assertEquals(30.0, venda.getValorTroco());
	}

	private static VendaItem item(Venda venda, double valor) {
		VendaItem item = VendaItem.newVendaItem();
		item.setQtde(1);
		item.setValorTotal(valor);
		venda.getItens().add(item);
		return item;
	}

	private static FinalizadoraValor pagamento(Venda venda, double valor, double troco) {
		FinalizadoraValor fv = new FinalizadoraValor();
		fv.setValor(valor);
		fv.setValorTroco(troco);
		venda.getFinalizadoras().add(fv);
		return fv;
	}
}
