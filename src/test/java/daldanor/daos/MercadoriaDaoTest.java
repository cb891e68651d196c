/*
 * Checks that MercadoriaDao.buscaCodigoPdv resolves the seeded arroz from several forms of code in
 * the database prepared by BancoTeste.inicia. It also checks that the returned product carries one
 * price per price table.
 */
package daldanor.daos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import daldanor.BancoTeste;
import daldanor.common.persistance.Dao;
import daldanor.entidades.Mercadoria;

import org.junit.jupiter.api.Test;

public class MercadoriaDaoTest {

	@Test
	public void achaAMercadoriaPorCodigoDeBarrasInternoDaCaixaOuEtiquetaComOPrecoDaTabela() throws Exception {
		BancoTeste.inicia();
		MercadoriaDao dao = Dao.getDao(MercadoriaDao.class);
		Mercadoria arroz = dao.buscaCodigoPdv(true, "7891000100103", 5, false);
		assertEquals("ARROZ 5KG", arroz.getDescricaoReduzida());
		// With the first flag false the short code "1001" finds nothing, while with it true, on
		// the next line, the same code resolves to the arroz.
		assertNull(dao.buscaCodigoPdv(false, "1001", 5, false));
		assertEquals(arroz.getId(), dao.buscaCodigoPdv(true, "1001", 5, false).getId());
		assertEquals(arroz.getId(), dao.buscaCodigoPdv(true, "17891000100100", 5, false).getId());
		assertEquals(arroz.getId(), dao.buscaCodigoPdv(true, "0007891000100103", 5, false).getId());
		assertNull(dao.buscaCodigoPdv(true, "999", 5, false));

		// Table 3 gives the same 25.9 as table 1, while table 2, described as Atacado, gives 24.5.
		assertEquals(25.9, arroz.getPrecoAtual(1));
		assertEquals(24.5, arroz.getPrecoAtual(2));
		assertEquals(25.9, arroz.getPrecoAtual(3));
		assertEquals("Atacado", arroz.getMercadoriaPreco(2).getTabelaPreco().getDescricao());

		Mercadoria feijao = dao.buscaCodigoPdv(true, "2020020012345", 5, false);
		assertEquals("FEIJAO 1KG", feijao.getDescricaoReduzida());
		assertEquals(7.49, feijao.getPrecoAtual(1));
		assertEquals(7.49, feijao.getPrecoAtual(2));
	}

	@Test
	public void codigoComLetrasNaoCadastradoNaoAchaNada() throws Exception {
		BancoTeste.inicia();
		assertNull(Dao.getDao(MercadoriaDao.class).buscaCodigoPdv(true, "ABC123", 5, false));
	}
}
