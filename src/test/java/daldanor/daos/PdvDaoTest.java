/*
 * Reads the seeded PDV with id 1 through PdvDao and checks that its store, devices and payment
 * methods come with it. It then checks the FinalizadoraDao lookups against the same seeded data.
 */
package daldanor.daos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import daldanor.BancoTeste;
import daldanor.common.persistance.Dao;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvFinalizadora;
import daldanor.entidades.Uf;

import java.util.List;

import org.junit.jupiter.api.Test;

public class PdvDaoTest {

	@Test
	public void pdvDaCargaVemComLojaDispositivosEFinalizadoras() throws Exception {
		BancoTeste.inicia();
		Pdv pdv = Dao.getDao(PdvDao.class).findKey(1);
		assertEquals("Loja Centro", pdv.getLoja().getNomeFantasia());
		assertEquals(Uf.SP, pdv.getLoja().getUf());
		assertEquals("CENTRO - 1", pdv.getLojaCodigo());
		assertEquals("Loja Centro", Dao.getDao(PdvDao.class).descLoja(pdv.getLoja().getId()));

		List<PdvDispositivo> dispositivos = pdv.getDispositivos();
		// The devices are checked by position, so the test relies on a stable order from the DAO:
		// the printer first, then an inactive cash drawer.
		assertEquals(PdvDispositivoTipo.IMPRESSORA, dispositivos.get(0).getTipo());
		assertEquals(PdvDispositivoTipo.GAVETA, dispositivos.get(1).getTipo());
		assertFalse(dispositivos.get(1).isAtivo());

		List<PdvFinalizadora> finalizadoras = pdv.getFinalizadoras();
		assertEquals(3, finalizadoras.size());
		assertEquals("Dinheiro", finalizadoras.get(0).getFinalizadora().getDescricao());
		assertEquals(FinalizadoraTipo.CARTAO_CREDITO, finalizadoras.get(1).getFinalizadora().getTipo());

		FinalizadoraDao finalizadoraDao = Dao.getDao(FinalizadoraDao.class);
		assertEquals("Dinheiro", finalizadoraDao.buscaFinalizDinheiro().getDescricao());
		// listaFinalizadorasVenda must return three entries, the same count as the PDV's own list,
		// and findKey(2) reads a finalizadora other than the one buscaFinalizDinheiro returns.
		assertEquals(3, finalizadoraDao.listaFinalizadorasVenda().size());
		assertEquals("Contra-vale", finalizadoraDao.findKey(2).getDescricao());
	}
}
