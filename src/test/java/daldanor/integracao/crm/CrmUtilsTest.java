/*
 * Checks how CrmUtils.vendaToCrm converts a sale that mixes valid lines with lines that must be
 * dropped, and checks one tag removal from complementary data. The conversion test stores a PDV
 * scale setting in the test database before converting.
 */
package daldanor.integracao.crm;

import static daldanor.integracao.crm.VendaCrmTeste.EAN;
import static org.junit.jupiter.api.Assertions.assertEquals;

import daldanor.common.persistance.Dao;
import daldanor.common.utils.CrmUtil;
import daldanor.daos.ConfigPdvDao;
import daldanor.entidades.ConfigPdv;
import daldanor.entidades.Configs;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;

import org.junit.jupiter.api.Test;

public class CrmUtilsTest {

	@Test
	public void vendaVaiAoCrmSoComItensEPagamentosValidosEComOsDescontosDoCrmSeparadosDosDemais() throws Exception {
		Venda venda = VendaCrmTeste.venda("P9");
		VendaItem item = venda.getItens().get(0);
		item.setDescontoSubTotal(1, TipoCompVendaItem.DESCONTOSUBTOTAL, null, 0);
		// A regular subtotal discount of 1.00 and a CRM subtotal discount of 3.00 with promotion
		// S7. Only the CRM one is expected on the CrmVenda.
		item.setDescontoSubTotal(3, TipoCompVendaItem.DESCONTOCRMSUBTOTAL, "S7", 0);
		// pacote de 6 lido de etiqueta de balança, com o código da mercadoria nos 5 dígitos depois do primeiro
		VendaItem pacote = VendaCrmTeste.item("2001230000007", 2, 30);
		pacote.getMercadoria().setQtdeEmbalagem(6);
		venda.getItens().add(pacote);
		VendaItem pedido = VendaCrmTeste.item(EAN, 1, 5);
		// A line tied to order 9 is expected to be dropped, like the fixture's cancelled line,
		// which leaves 2 items.
		pedido.setPedidoComanda(9);
		venda.getItens().add(pedido);
		ConfigPdv digitos = new ConfigPdv();
		digitos.setId(91);
		digitos.setLojaId(91);
		digitos.setPdvId(91);
		digitos.setConfig(Configs.BAL_NUMERO_DIGITOS.toString());
		digitos.setValor("5");
		// Stores a scale digit count of 5 under the ids the fixture uses; the label cut described
		// above depends on it.
		Dao.getDao(ConfigPdvDao.class).insert(digitos);

		CrmVenda crm = CrmUtils.vendaToCrm(venda, CrmTipo.CRM_VORTICE, false);

		assertEquals("T1", crm.getTransacaoId());
		assertEquals(3.0, crm.getDescontoSubTotal());
		assertEquals("S7", crm.getCodigoPomocaoSubTotal());
		assertEquals(2, crm.getItens().size());
		CrmVendaItem primeiro = crm.getItens().get(0);
		assertEquals("P9", primeiro.getCodigoPromocao());
		assertEquals(EAN, primeiro.getEan());
		// 20.00 less the 2.00 CRM item discount, the 1.00 subtotal discount and the 3.00 CRM
		// subtotal discount gives 14.0.
		assertEquals(14.0, primeiro.getValorLiquido());
		CrmVendaItem doPacote = crm.getItens().get(1);
		assertEquals(2, doPacote.getIndex());
		assertEquals("123", doPacote.getEan());
		assertEquals("10", doPacote.getCodigo());
		// 2 packs of 6 give 12 units, and 30.00 over 12 is 2.50 per unit.
		assertEquals(12.0, doPacote.getQtde());
		assertEquals(2.5, doPacote.getValorUnitario());
		// Only the credit payment remains, with BIN 123456 and 1 installment.
		assertEquals(1, crm.getFinalizadoras().size());
		assertEquals("123456", crm.getFinalizadoras().get(0).getBin());
		assertEquals(1, crm.getFinalizadoras().get(0).getTotalParcelas());
	}

	@Test
	public void tagRemovidaDoFimDosDadosComplementaresSaiDeles() throws Exception {
		// The tag is the last one and has no trailing semicolon; the semicolon before it stays.
		assertEquals("transactionId=T1;", CrmUtil.removeTagDadosComplementar("transactionId=T1;valorCashBack=12.5", "valorCashBack"));
	}
}
