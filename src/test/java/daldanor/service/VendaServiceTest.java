/*
 * Runs two VendaService checks on sales from BancoTeste. The first applies a subtotal discount and
 * then an addition to a sale of three 10.00 items. It reads the sale back from the movement
 * database to see that the totals were saved, while the item total stays 30. The second passes
 * emitirNF an invoice numbered 9000001 and checks that the PDV's invoice counter does not move.
 */
package daldanor.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import daldanor.BancoTeste;
import daldanor.common.persistance.Dao;
import daldanor.daos.VendaDao;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.nf.VendaNF;
import daldanor.pdv.nf.VendaSatNfceNF;
import daldanor.pdv.nf.VendaSituacaoNF;

import org.junit.jupiter.api.Test;

public class VendaServiceTest {

	@Test
	public void descontoEAcrescimoNoSubtotalRateadosNosItensFechamOValorEFicamGravados() throws Exception {
		Venda venda = BancoTeste.venda(10, 10, 10);
		// A discount of 10.00 on the 30.00 subtotal leaves a net value of 20.00.
		VendaService.getInstance().setVendaDesconto(venda, 10, 0, true, TipoCompVendaItem.DESCONTOSUBTOTAL);
		assertEquals(10.0, venda.getDesconto());
		assertEquals(20.0, venda.getValorLiquido());

		// The addition of 1.00 is applied on top of the discounted value: 20 + 1 = 21.
		VendaService.getInstance().setVendaAcrescimo(venda, 1, 5, TipoCompVendaItem.ACRESCIMOSUBTOTAL);
		assertEquals(1.0, venda.getAcrescimo());
		assertEquals(21.0, venda.getValorLiquido());

		// Read through getDaoMov, so the assertions check what was saved rather than the object in
		// memory.
		Venda lida = Dao.getDaoMov(VendaDao.class).find(venda.getId());
		assertEquals(10.0, lida.getDesconto());
		assertEquals(1.0, lida.getAcrescimo());
		assertEquals(21.0, lida.getValorLiquido());
		// The item sum stays 30.00 after the discount and the addition.
		assertEquals(30.0, lida.getValorLiquidoItens());
	}

	@Test
	public void envioDaNfComNumeroAPartirDe9000000NaoMudaONumeroDaNfDoPdv() throws Exception {
		Venda venda = BancoTeste.venda(10);
		VendaSatNfceNF fiscal = new VendaSatNfceNF();
		fiscal.setNnf(9000001);
		fiscal.setSituacao(VendaSituacaoNF.FECHADA);
		fiscal.setStatusSefaz(100);
		DaldanorNF retorno = new DaldanorNF();
		retorno.setTipoMetodo(DaldanorNF.TipoMetodo.EnviaDadosVenda);
		retorno.setVendaNF(new VendaNF());
		retorno.getVendaNF().getFiscais().add(fiscal);
		retorno.setDiasVencimento(30);
		// Read before the call, so the comparison sees only the effect of emitirNF.
		int numeroNF = PdvDaldanor.get().getNumeroNF();

		VendaService.getInstance().emitirNF(venda, retorno);
		assertEquals(numeroNF, PdvDaldanor.get().getNumeroNF());
	}
}
