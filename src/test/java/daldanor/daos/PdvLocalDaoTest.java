/*
 * Saves the PDV's local state through the movement DAO and reads it back by the PDV id, so the
 * status, operator and active sale must survive a reload.
 */
package daldanor.daos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import daldanor.BancoTeste;
import daldanor.common.persistance.Dao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Venda;
import daldanor.pdv.PdvDaldanor;

import org.junit.jupiter.api.Test;

public class PdvLocalDaoTest {

	@Test
	public void vendaAtivaEOperadorDoPdvVoltamDoMovimentoAoReiniciar() throws Exception {
		Venda venda = BancoTeste.venda(12.5, 3);
		PdvLocal local = PdvDaldanor.get().getPdvLocal();
		local.setStatus(PdvStatus.CUPOM_ABERTO);
		local.setOperadorAtivo(Dao.getDao(UsuarioDao.class).findKey(1));
		local.setVendaAtiva(venda);
		PdvLocalDao dao = Dao.getDaoMov(PdvLocalDao.class);
		// The PdvLocal comes from the shared PdvDaldanor instance, so it may already have an id;
		// it is then updated instead of being inserted twice.
		if (local.getId() == null) {
			dao.insert(local);
		} else {
			dao.update(local);
		}

		PdvLocal lido = dao.findKey(BancoTeste.pdv().getId());
		assertEquals(PdvStatus.CUPOM_ABERTO, lido.getStatus());
		assertEquals("Operador", lido.getOperadorAtivo().getNome());
		assertEquals(venda.getId(), lido.getVendaAtiva().getId());
		// The net value of 15.5 is 12.5 + 3 as passed to BancoTeste.venda.
		assertEquals(15.5, lido.getVendaAtiva().getValorLiquido());
	}
}
