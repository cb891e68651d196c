/*
 * Creates a template database and a current database in a temporary folder, each with a caixa
 * table whose columns differ in type and name. It runs rodaMetadata to bring the current table to
 * the template's shape and checks that the existing row survives with its value.
 */
package daldanor.pdv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.persistence.ConnectionFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

public class MetadataMovimentoTest {

	@Test
	public void reconstroiATabelaComColunaNovaSemPerderAsLinhas() throws Exception {
		Path pasta = Files.createTempDirectory("mov");
		DaldanorLogger.setDirLogs(pasta.toString());
		try (DaldanorConnection template = ConnectionFactory.createConnection(pasta.resolve("template.db").toString());
				DaldanorConnection atual = ConnectionFactory.createConnection(pasta.resolve("atual.db").toString());
				Statement stTemplate = template.getConnection().createStatement();
				Statement stAtual = atual.getConnection().createStatement()) {
			// same column count, "valor" changes type and "obs" is new: the table is rebuilt
			stTemplate.executeUpdate("create table caixa (id integer, valor double, obs text)");
			// The current table has valor as integer and a column named antiga that the template
			// does not have.
			stAtual.executeUpdate("create table caixa (id integer, valor integer, antiga text)");
			stAtual.executeUpdate("insert into caixa values (1, 50, 'x')");

			MetadataMovimento.rodaMetadata(0, atual, template);

			// Selecting obs only works if the column now exists, and reading valor back as 50
			// shows the row was carried over.
			try (ResultSet rs = stAtual.executeQuery("select id, valor, obs from caixa")) {
				assertTrue(rs.next());
				assertEquals(50, rs.getInt("valor"));
			}
		}
	}
}
