/*
 * Round-trips a ContraVale through ContraValeDao on a new SQLite file in a JUnit temporary folder.
 * The table is created by hand, then the entity is inserted, read back by key, updated and queried
 * with where clauses. The checks show that text, numeric and date values, including the
 * milliseconds, survive the trip.
 */
package daldanor.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;

import daldanor.common.persistance.DaldanorConnection;
import daldanor.daos.ContraValeDao;
import daldanor.entidades.ContraVale;
import daldanor.pdv.DaoManagerImpl;

import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConnectionFactoryTest {

	@TempDir
	Path pasta;

	@Test
	public void gravaLeEAtualizaUmaEntidadePeloDaoNoSqlite() throws Exception {
		DaldanorConnection conn = ConnectionFactory.createConnection(pasta.resolve("mov.db").toString());
		// The table exists before the DAO is obtained, and its columns carry the entity's property
		// names.
		conn.getConnection().createStatement().execute("create table contravale (id integer primary key, codigo bigint,"
				+ " finalizadoraValorId bigint, cpfCnpj varchar(14), valor numeric(15,2), dataHoraCriacao datetime,"
				+ " dataExpiracao datetime, vendaIdUtilizacao bigint)");
		ContraValeDao dao = DaoManagerImpl.newManagerSqLite(conn).getDao(ContraValeDao.class);

		Date criacao = new Date(1714748400123L);
		ContraVale vale = new ContraVale();
		vale.setId(7);
		vale.setCodigo(123);
		vale.setCpfCnpj("12345678909");
		vale.setValor(25.5);
		vale.setDataHoraCriacao(criacao);
		dao.insert(vale);

		// findKey searches by codigo (123); the assertion on id 7 confirms the right row came
		// back.
		ContraVale lido = dao.findKey(123L);
		assertEquals(7, lido.getId());
		assertEquals("12345678909", lido.getCpfCnpj());
		assertEquals(25.5, lido.getValor());
		assertEquals(criacao, lido.getDataHoraCriacao());

		lido.setVendaIdUtilizacao(99L);
		lido.setValor(10);
		dao.update(lido);
		assertEquals(1, dao.count("valor = 10 and vendaIdUtilizacao = 99"));
		// The date matches its epoch-millisecond number, so the column holds the millisecond value
		// the DAO wrote.
		assertEquals(1, dao.list("dataHoraCriacao = " + criacao.getTime()).size());
		conn.close();
	}
}
