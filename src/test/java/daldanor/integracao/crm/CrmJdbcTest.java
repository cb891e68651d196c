/*
 * Builds a small SQLite database with the tables the PetCamp CRM integration reads, then drives
 * the integration through VendaCrmTeste. The first test follows a customer lookup and a single-use
 * voucher, from its first use to its refusal on a second sale. The second test checks that a pair
 * of vouchers over the purchase value is refused without writing any use.
 */
package daldanor.integracao.crm;

import static daldanor.integracao.crm.VendaCrmTeste.CPF;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.entidades.servicos.TipoServico;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PetCamp: clientes e vouchers lidos direto do banco do CRM por JDBC (aqui um SQLite).
 */
public class CrmJdbcTest {

	/**
	 * JUnit gives each test method its own directory, so both tests can create petcamp.db with the
	 * same table names.
	 */
	@TempDir
	Path pasta;

	@Test
	public void petCampIdentificaOClienteAplicaOVoucherDeUsoUnicoNaVendaEConfirmaOUsoNoEnvio() throws Exception {
		String url = "jdbc:sqlite:" + pasta.resolve("petcamp.db");
		// Validity bounds are stored as epoch milliseconds one day either side of now, so the
		// voucher is valid while the test runs.
		long dia = 24L * 60 * 60 * 1000, agora = System.currentTimeMillis();
		try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement()) {
			st.executeUpdate("create table Cliente (cpfCnpj text, nome text, codigoTabelaPreco integer, email text)");
			st.executeUpdate("insert into Cliente values ('" + CPF + "', 'Ana', 2, 'ana@mail.com')");
			st.executeUpdate("create table CuponVoucher (codigoVoucher integer, codVoucherAlternativo text, idCampanha integer, loja text,"
					+ " tipoDesconto text, tipoAplicacao text, valorAplicacao real, tipoUtilizacao text, limiteUtilizacao integer,"
					+ " tipoComportamento text, minimoVenda real, validadeInicial integer, validadeFinal integer)");
			st.executeUpdate("insert into CuponVoucher values (31, 'VALE10', 8, '12', 'DESCONTO_VOUCHER_COMPRA', 'PERCENTUAL', 10, 'UTILIZACAO_UNICA', 0,"
					+ " 'QUALQUER_CLIENTE_CADASTRADO', 10, " + (agora - dia) + ", " + (agora + dia) + ")");
			st.executeUpdate("create table CuponVoucherUtilizado (id integer primary key, codigoVoucher integer, voucher text, valor real, cpf text,"
					+ " nroCupom integer, nroLoja integer, pdv integer, idCampanha integer, dataInclusao integer, integrado integer, confirmado integer)");
		}
		// The JDBC URL goes in the service configuration as hostName, so the integration connects
		// to this file.
		DaldanorIntegracaoCRM petCamp = VendaCrmTeste.cliente(TipoServico.CRM_PET_CAMP, "{hostName:'" + url + "'}");

		CrmConsultaClienteResposta cliente = petCamp.consultaCliente(CPF);
		assertEquals("Ana", cliente.getNome());
		assertEquals(CrmTipoCadastro.CADASTRADO, cliente.getCadastrado());
		assertEquals(2, cliente.getTabelaPrecoCodigo());
		assertEquals("ana@mail.com", cliente.getEmails().get(0));

		CrmVenda venda = VendaCrmTeste.crmVenda(null, CrmTipo.CRM_PET_CAMP);
		venda.setBinsInformados("VALE10");
		petCamp.consultaVenda(venda);
		assertNull(venda.getErro());
		// A 10 percent voucher yielding 1.8 means the sample sale totals 18.00, above the minimum
		// of 10.
		assertEquals(1.8, venda.getDescontoSubTotal(), 0.001);
		// The context must carry id 1 of the use row written during the consultation, which
		// enviaVenda then confirms.
		assertTrue(venda.getContext().contains("cuponsVouchersUtilizadosId=1"), venda.getContext());
		// A null return means the send succeeded; the row must then be confirmed with coupon 456,
		// store 12 and the sale's CPF.
		assertNull(petCamp.enviaVenda(venda));
		try (Connection con = DriverManager.getConnection(url);
				ResultSet rs = con.createStatement().executeQuery("select confirmado, nroCupom, nroLoja, cpf from CuponVoucherUtilizado")) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertEquals(456, rs.getInt(2));
			assertEquals(12, rs.getInt(3));
			assertEquals(CPF, rs.getString(4));
		}

		CrmVenda outra = VendaCrmTeste.crmVenda(null, CrmTipo.CRM_PET_CAMP);
		outra.setBinsInformados("VALE10");
		petCamp.consultaVenda(outra);
		// The same single-use code on a new sale is refused with a message and no discount, since
		// its use is now recorded.
		assertEquals("Voucher VALE10 já utilizado.", outra.getErro().trim());
		assertEquals(0.0, outra.getDescontoSubTotal());
	}

	@Test
	public void petCampRecusaVouchersDeSubtotalQueJuntosPassamDoValorDaCompraSemDeixarOUsoDoPrimeiroRegistrado() throws Exception {
		String url = "jdbc:sqlite:" + pasta.resolve("petcamp.db");
		long dia = 24L * 60 * 60 * 1000, agora = System.currentTimeMillis();
		try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement()) {
			// This table keeps only the columns the voucher rules need here, with no campaign,
			// store, limit or minimum.
			st.executeUpdate("create table CuponVoucher (codigoVoucher integer, codVoucherAlternativo text, tipoDesconto text, tipoAplicacao text,"
					+ " valorAplicacao real, tipoUtilizacao text, tipoComportamento text, validadeInicial integer, validadeFinal integer)");
			st.executeUpdate("insert into CuponVoucher values (41, 'VALE15', 'DESCONTO_VOUCHER_COMPRA', 'VALOR', 15, 'UTILIZACAO_UNICA',"
					+ " 'QUALQUER_CLIENTE_CADASTRADO', " + (agora - dia) + ", " + (agora + dia) + ")");
			st.executeUpdate("insert into CuponVoucher values (42, 'VALE5', 'DESCONTO_VOUCHER_COMPRA', 'VALOR', 5, 'UTILIZACAO_UNICA',"
					+ " 'QUALQUER_CLIENTE_CADASTRADO', " + (agora - dia) + ", " + (agora + dia) + ")");
			st.executeUpdate("create table CuponVoucherUtilizado (id integer primary key, codigoVoucher integer, voucher text, valor real, cpf text,"
					+ " nroCupom integer, nroLoja integer, pdv integer, idCampanha integer, dataInclusao integer, integrado integer, confirmado integer)");
		}
		DaldanorIntegracaoCRM petCamp = VendaCrmTeste.cliente(TipoServico.CRM_PET_CAMP, "{hostName:'" + url + "'}");

		// 15,00 + 5,00 numa compra de 18,00
		CrmVenda venda = VendaCrmTeste.crmVenda(null, CrmTipo.CRM_PET_CAMP);
		venda.setBinsInformados("VALE15,VALE5");
		petCamp.consultaVenda(venda);
		// 15 alone fits the 18.00 purchase but 15 + 5 = 20 does not, so voucher 42 is the one
		// refused.
		assertEquals("Valor do desconto do Voucher 42 é maior que valor da compra.", venda.getErro().trim());
		try (Connection con = DriverManager.getConnection(url);
				ResultSet rs = con.createStatement().executeQuery("select count(*) from CuponVoucherUtilizado")) {
			// No use row is left, not even for VALE15, which passed its check before VALE5 failed.
			assertEquals(0, rs.getInt(1));
		}
	}
}
