/*
 * Writes a sale through the movement DAOs with an item discount, a cancelled item and a cash
 * payment, reads it back by its COO, and checks the daily summary built from it. A second test
 * checks that the summary of other operations leaves out one dated before the given time.
 */
package daldanor.daos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.DateUtils;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesSituacao;
import daldanor.entidades.OutrasOperacoesTipo;
import daldanor.entidades.Pdv;
import daldanor.entidades.RegistroDiario;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.entidades.VendaSituacao;

import java.util.Date;

import org.junit.jupiter.api.Test;

public class VendaDaoTest {

	@Test
	public void vendaGravadaComItensEPagamentoVoltaPelosDaosEEntraNoResumoDoDia() throws Exception {
		Venda venda = BancoTeste.venda(20, 5);
		VendaDao vendaDao = Dao.getDaoMov(VendaDao.class);
		venda.setOperador(Dao.getDao(UsuarioDao.class).findKey(1));
		venda.setCoo(4101);
		// The COO set here is the value findByAttribute("coo", 4101) searches by further down.
		vendaDao.update(venda);

		VendaItem item = venda.getItens().get(0);
		item.setMercadoria(Dao.getDao(MercadoriaDao.class).findKey("7891000100103"));
		Dao.getDaoMov(VendaItemDao.class).update(item);
		// setDesconto adds value components to the item, and each is inserted on its own after the
		// item update; the reloaded item must then show the 2.0 discount.
		item.setDesconto(2, 10, TipoCompVendaItem.DESCONTOITEM);
		for (VendaItemCompValor vic : item.getValores()) {
			Dao.getDaoMov(VendaItemCompValorDao.class).insert(vic);
		}
		VendaItem cancelado = venda.getItens().get(1);
		cancelado.setCancelado(true);
		Dao.getDaoMov(VendaItemDao.class).update(cancelado);

		FinalizadoraValor fv = new FinalizadoraValor();
		fv.setFinalizadora(Dao.getDao(FinalizadoraDao.class).findKey(1));
		fv.setVenda(venda);
		fv.setNumItem(1);
		fv.setValor(50);
		// Paying 50 against a net of 18 leaves 32 in change, which both the reloaded sale and the
		// daily summary must report.
		fv.setValorTroco(32);
		FinalizadoraValorDoc cpf = new FinalizadoraValorDoc();
		cpf.setDocTipo(FinalizadoraDocTipo.CPF);
		cpf.setValor("12345678909");
		fv.getDocumentos().add(cpf);
		Dao.getDaoMov(FinalizadoraValorDao.class).insert(fv);

		Venda lida = vendaDao.findByAttribute("coo", 4101);
		assertEquals(venda.getId(), lida.getId());
		assertEquals(1, lida.getPdv().getCodigo());
		assertEquals("Operador", lida.getOperador().getNome());
		assertEquals(venda.getDataHora(), lida.getDataHora());
		assertEquals(2, lida.getItens().size());
		assertEquals(2.0, lida.getItens().get(0).getDesconto());
		assertEquals("ARROZ 5KG", lida.getItens().get(0).getMercadoria().getDescricaoReduzida());
		assertTrue(lida.getItens().get(1).isCancelado());
		assertEquals(20.0, lida.getValorBruto());
		// Gross 20 less the 2.0 item discount gives the net 18.0.
		assertEquals(18.0, lida.getValorLiquido());
		FinalizadoraValor pago = lida.getFinalizadoras().get(0);
		assertEquals("Dinheiro", pago.getFinalizadora().getDescricao());
		assertEquals("12345678909", pago.getDocumentoString(FinalizadoraDocTipo.CPF));
		assertEquals(32.0, lida.getValorTroco());

		// The sale is marked FECHADA and saved before the summary is read; the summary must then
		// count one sale, 18.0 net and one cancelled item.
		lida.setSituacao(VendaSituacao.FECHADA);
		vendaDao.update(lida);
		RegistroDiario resumo = vendaDao.resumoDiario(DateUtils.trunc(venda.getDataHora()), null, lida.getPdv(), lida.getOperador());
		assertEquals(1, resumo.getQtdeVenda());
		assertEquals(18.0, resumo.getVrTotalVendaLiquida());
		assertEquals(1, resumo.getQtdeItemCancelado());
		assertEquals(50.0, resumo.getValores().get(0).getValor());
		assertEquals(32.0, resumo.getValores().get(0).getValorTroco());
	}

	@Test
	public void outraOperacaoDeAntesDaDataFicaForaDoResumoDoDia() throws Exception {
		Date abertura = new Date();
		for (double acrescimo : new double[] { 7, 3 }) {
			OutrasOperacoes op = new OutrasOperacoes();
			op.setTipo(OutrasOperacoesTipo.SAQUE_PIX);
			op.setPdvId(93);
			op.setOperadorId(93);
			// a de 7,00 ontem, a de 3,00 depois da abertura
			op.setDataHora(new Date(abertura.getTime() + (acrescimo == 7 ? -86_400_000L : 1000)));
			op.setSituacao(OutrasOperacoesSituacao.FECHADA);
			op.setAcrescimo(acrescimo);
			Dao.getDaoMov(OutrasOperacoesDao.class).insert(op);
		}
		Pdv pdv = new Pdv();
		pdv.setId(93);

		// Only the 3.00 dated after the opening reaches field b of the summary for PDV 93.
		assertEquals(3.0, Dao.getDaoMov(OutrasOperacoesDao.class).resumoDiario(abertura, pdv, null).b);
	}
}
