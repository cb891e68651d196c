package daldanor.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import daldanor.BancoTeste;
import daldanor.common.persistance.Dao;
import daldanor.daos.VendaDao;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;

import org.junit.jupiter.api.Test;

public class VendaServiceTest {

	@Test
	public void descontoEAcrescimoNoSubtotalRateadosNosItensFechamOValorEFicamGravados() throws Exception {
		Venda venda = BancoTeste.venda(10, 10, 10);
		VendaService.getInstance().setVendaDesconto(venda, 10, 0, true, TipoCompVendaItem.DESCONTOSUBTOTAL);
		assertEquals(10.0, venda.getDesconto());
		assertEquals(20.0, venda.getValorLiquido());

		VendaService.getInstance().setVendaAcrescimo(venda, 1, 5, TipoCompVendaItem.ACRESCIMOSUBTOTAL);
		assertEquals(1.0, venda.getAcrescimo());
		assertEquals(21.0, venda.getValorLiquido());

		Venda lida = Dao.getDaoMov(VendaDao.class).find(venda.getId());
		assertEquals(10.0, lida.getDesconto());
		assertEquals(1.0, lida.getAcrescimo());
		assertEquals(21.0, lida.getValorLiquido());
		assertEquals(30.0, lida.getValorLiquidoItens());
	}
}
