/*
 * Checks a per-range promotion of type DESCONTO_A_PARTIR_DE on a line of 3 units. The test inserts
 * three rows: a promotion valid from one day ago to one day ahead, one range of 1 to 5 units at
 * 50%, and a group item that links mercadoria 1 to trigger group 900. The service reloads active
 * promotions and applies them to the line from BancoTeste.venda(30), which must then carry a
 * DESCONTOPACK component of 15.00, half of 30. The finally block deletes the rows and reloads the
 * cache, so later tests see no such promotion.
 */
package daldanor.promocao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import daldanor.BancoTeste;
import daldanor.common.persistance.Dao;
import daldanor.daos.GrupoPromocaoItemDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.PromocaoDao;
import daldanor.daos.PromocaoFaixaValorDao;
import daldanor.entidades.GrupoPromocaoItem;
import daldanor.entidades.GrupoPromocaoTipo;
import daldanor.entidades.Promocao;
import daldanor.entidades.PromocaoFaixaValor;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;

import java.util.Date;

import org.junit.jupiter.api.Test;

public class PromocaoServiceTest {

	@Test
	public void faixaDe50PorCentoNumaLinhaDeTresUnidadesDescontaMetadeDaLinha() throws Exception {
		Venda venda = BancoTeste.venda(30);
		VendaItem item = venda.getItens().get(0);
		item.setMercadoria(Dao.getDao(MercadoriaDao.class).find(1));
		item.setQtde(3);

		Promocao promocao = new Promocao();
		promocao.setId(900);
		promocao.setCodigo(900);
		promocao.setTipo(GrupoPromocaoTipo.DESCONTO_A_PARTIR_DE);
		// 86400000 ms is one day each side of now, so the promotion is active whatever the clock
		// says.
		promocao.setInicio(new Date(System.currentTimeMillis() - 86400000L));
		promocao.setFim(new Date(System.currentTimeMillis() + 86400000L));
		promocao.setGrupoGatilhoId(900);
		promocao.setQtdeMax(10);
		promocao.setPromoPorFaixa(true);
		PromocaoFaixaValor faixa = new PromocaoFaixaValor();
		faixa.setId(900);
		faixa.setPromocaoId(900);
		// 3 units fall inside the range 1..5, so the 50% applies to the whole line.
		faixa.setQtde(1);
		faixa.setQtdeMax(5);
		faixa.setPercentual(50D);
		GrupoPromocaoItem grupoItem = new GrupoPromocaoItem();
		grupoItem.setId(900);
		grupoItem.setGrupoPromocaoId(900);
		grupoItem.setMercadoriaId(1);
		Dao.getDao(PromocaoDao.class).insert(promocao);
		Dao.getDao(PromocaoFaixaValorDao.class).insert(faixa);
		Dao.getDao(GrupoPromocaoItemDao.class).insert(grupoItem);
		PromocaoService servico = PromocaoService.getInstance();
		try {
			// Active promotions are held in memory; without this reload the inserted promotion
			// would not be found.
			servico.carregaPromocoesAtivas();
			servico.aplicaPromocaoItem(item);
			assertEquals(15.0, item.getItemCompValor(TipoCompVendaItem.DESCONTOPACK).getValor(), 0.001);
		} finally {
			Dao.getDao(GrupoPromocaoItemDao.class).delete(grupoItem);
			Dao.getDao(PromocaoFaixaValorDao.class).delete(faixa);
			Dao.getDao(PromocaoDao.class).delete(promocao);
			servico.carregaPromocoesAtivas();
			// Clears the promotion state the service kept for this sale.
			servico.limpaPromocaoMemoria(venda);
		}
	}
}
