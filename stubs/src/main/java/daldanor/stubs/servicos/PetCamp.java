/*
 * Stands in for the PetCamp CRM database, which the PDV reads and writes by JDBC
 * (OperacaoBancoPetCamp): a SQLite file made anew at each start with the tables the PDV queries
 * (Cliente, CuponVoucher, CuponVoucherDetalhe, CuponVoucherUtilizado) and a seed of customers (those
 * of Dados) and vouchers. The rules of the vouchers (single use, limits, validity, minimum) are
 * applied by the PDV from these rows and the uses it records.
 */
package daldanor.stubs.servicos;

import daldanor.stubs.servicos.Dados.Cliente;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

final class PetCamp {

	private static final long INICIO = 1704067200000L, FIM = 4102444800000L;

	private PetCamp() {
	}

	static void criaBanco(File arquivo) throws Exception {
		arquivo.delete();
		try (Connection con = DriverManager.getConnection("jdbc:sqlite:" + arquivo.getPath()); Statement st = con.createStatement()) {
			st.executeUpdate("create table Cliente (cpfCnpj varchar(14) primary key, nome varchar(60), codigoTabelaPreco integer, email varchar(80),"
					+ " telefone varchar(20), logradouro varchar(60), numero varchar(10), bairro varchar(40), municipio varchar(40))");
			st.executeUpdate("create table CuponVoucher (codigoVoucher integer primary key, codVoucherAlternativo varchar(20), idCampanha integer, loja varchar(4),"
					+ " tipoDesconto varchar(30), tipoAplicacao varchar(20), valorAplicacao numeric, tipoUtilizacao varchar(20), limiteUtilizacao integer,"
					+ " tipoComportamento varchar(30), cpfCliente varchar(14), minimoVenda numeric, validadeInicial integer, validadeFinal integer, dataInclusao integer)");
			st.executeUpdate("create table CuponVoucherDetalhe (id integer primary key, codigoVoucher integer, codigoProduto varchar(20), tipoAplicacao varchar(20),"
					+ " valorAplicacao numeric, qtdMaxima numeric, limiteClienteEspecifico integer, cpfCliente varchar(14))");
			st.executeUpdate("create table CuponVoucherUtilizado (id integer primary key autoincrement, codigoVoucher integer, voucher varchar(20), valor numeric,"
					+ " cpf varchar(14), nroCupom integer, nroLoja integer, pdv integer, idCampanha integer, dataInclusao integer, integrado boolean, confirmado boolean)");
			try (PreparedStatement ps = con.prepareStatement("insert into Cliente values (?, ?, 1, ?, ?, 'Rua das Flores', '10', 'Centro', 'São Paulo')")) {
				for (Cliente c : Dados.CLIENTES.values()) {
					ps.setString(1, c.cpf);
					ps.setString(2, c.nome);
					ps.setString(3, c.email);
					ps.setString(4, c.celular);
					ps.executeUpdate();
				}
			}
			// 1 PET10: 10% off the sale, once; 2 CAFE5: R$ 5 off each of 2 coffees, once per customer;
			// 3 VIP20: R$ 20 off a sale from R$ 100 of Carlos, 3 times; 4 LOJA9: only in store 9
			voucher(con, 1, "PET10", null, "DESCONTO_VOUCHER_COMPRA", "PERCENTUAL", 10, "UTILIZACAO_UNICA", 1, "QUALQUER_CLIENTE", null, 0);
			voucher(con, 2, "CAFE5", null, "DESCONTO_VOUCHER_ITEM", "VALOR", 0, "REUTILIZAVEL", 100, "QUALQUER_CLIENTE_CADASTRADO", null, 0);
			voucher(con, 3, "VIP20", null, "DESCONTO_VOUCHER_COMPRA", "VALOR", 20, "REUTILIZAVEL", 3, "COM_CLIENTE_PRE_CADASTRADO", "52998224725", 100);
			voucher(con, 4, "LOJA9", "9", "DESCONTO_VOUCHER_COMPRA", "VALOR", 3, "REUTILIZAVEL", 100, "QUALQUER_CLIENTE", null, 0);
			st.executeUpdate("insert into CuponVoucherDetalhe values (1, 2, '7896543210982', 'VALOR', 5, 2, 1, '52998224725')");
		}
		System.out.println("Banco do PetCamp em " + arquivo.getAbsolutePath());
	}

	private static void voucher(Connection con, int codigo, String alternativo, String loja, String tipoDesconto, String tipoAplicacao, double valor,
			String tipoUtilizacao, int limite, String comportamento, String cpf, double minimo) throws Exception {
		try (PreparedStatement ps = con.prepareStatement("insert into CuponVoucher values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			Object[] valores = { codigo, alternativo, 100 + codigo, loja, tipoDesconto, tipoAplicacao, valor, tipoUtilizacao, limite, comportamento, cpf, minimo,
					INICIO, FIM, INICIO };
			for (int i = 0; i < valores.length; i++) {
				ps.setObject(i + 1, valores[i]);
			}
			ps.executeUpdate();
		}
	}
}
