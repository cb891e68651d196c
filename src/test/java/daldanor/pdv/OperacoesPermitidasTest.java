/*
 * Loads the test database and checks the two seeded users, of whom only the operator is listed as
 * a salesperson. It then asks the PDV's permitted operations which ones each user may perform. The
 * supervisor may cancel sales and give total discounts, while the operator may sell but may not
 * give a total discount.
 */
package daldanor.pdv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.common.persistance.Dao;
import daldanor.daos.UsuarioDao;
import daldanor.entidades.Operacao;
import daldanor.entidades.Usuario;

import org.junit.jupiter.api.Test;

public class OperacoesPermitidasTest {

	@Test
	public void usuarioPodeAsOperacoesDosSeusGruposEOTipoDeles() throws Exception {
		BancoTeste.inicia();
		UsuarioDao usuarioDao = Dao.getDao(UsuarioDao.class);
		// Key 1 is the operator and key 2 the supervisor, as the name assertions confirm.
		Usuario operador = usuarioDao.findKey(1);
		Usuario supervisor = usuarioDao.findKey(2);
		assertEquals("Supervisor", supervisor.getNome());
		assertEquals(1, usuarioDao.listaVendedores().size());
		assertEquals("Operador", usuarioDao.listaVendedores().get(0).getNome());

		OperacoesPermitidas permitidas = PdvDaldanor.get().getOperacoesPermitidas();
		assertTrue(permitidas.operacaoPermitidaUsuario(Operacao.CANCELA_VENDA, supervisor));
		assertTrue(permitidas.operacaoPermitidaUsuario(Operacao.DESCONTO_TOTAL, supervisor));
		assertFalse(permitidas.operacaoPermitidaUsuario(Operacao.DESCONTO_TOTAL, operador));
		assertTrue(permitidas.operacaoPermitidaUsuario(Operacao.VENDA_MERCADORIAS, operador));
	}
}
