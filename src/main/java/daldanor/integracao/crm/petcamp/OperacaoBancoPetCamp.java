/*
 * Runs parameterised SQL against the PetCamp tables and opens a new JDBC connection for each call.
 * Reads go through consulta, which maps each row onto a new object by reflection; counts go
 * through conta; updates and deletes go through executa. Failures are handled in two ways: the
 * customer lookup and the insert log the SQLException and return null or 0, while every other
 * public method wraps it in the unchecked ApplicationException. A voucher use is inserted with
 * confirmado 0, and the generated id it returns is later passed to atualizarCupomVoucherUtilizado
 * to set confirmado 1, or to apagaCupomVoucherUtilizado to remove the row.
 */
package daldanor.integracao.crm.petcamp;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.integracao.crm.configs.ConfigServicoCrmPetCamp;
import daldanor.integracao.vos.ClienteInt;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads customers and vouchers from the PetCamp database and records the vouchers used, through
 * JDBC at the configured URL. Columns are named as the fields of the class they fill (ClienteInt
 * for table Cliente); enums are stored by name.
 */
public class OperacaoBancoPetCamp {

	/**
	 * Source of the JDBC URL, user and password, read again on every connection.
	 */
	private final ConfigServicoCrmPetCamp config;

	public OperacaoBancoPetCamp(ConfigServicoCrmPetCamp config) {
		this.config = config;
	}

	/**
	 * Returns an empty customer (no cpfCnpj) when none matches, and null when the query fails.
	 */
	public ClienteInt consultarClientePorCpfCnpj(String cpfCnpj) {
		try {
			// Only the first row is used when several rows share the document.
			List<ClienteInt> clientes = consulta(ClienteInt.class, "select * from Cliente where cpfCnpj = ?", cpfCnpj);
			return clientes.isEmpty() ? new ClienteInt() : clientes.get(0);
		} catch (SQLException e) {
			DaldanorLogger.error(e);
			return null;
		}
	}

	/**
	 * The voucher with the code typed at the PDV, or null.
	 */
	public CuponVoucher consultaVouncher(String codigo) {
		// Looks the voucher up by its alternative code, not by the numeric codigoVoucher; if
		// several rows match, the first is returned.
		List<CuponVoucher> vouchers = consultaOuFalha(CuponVoucher.class, "select * from CuponVoucher where codVoucherAlternativo = ?", codigo);
		return vouchers.isEmpty() ? null : vouchers.get(0);
	}

	public List<CuponVoucherDetalhe> retornaCuponVoucherDetalhes(long codigoVoucher) {
		return consultaOuFalha(CuponVoucherDetalhe.class, "select * from CuponVoucherDetalhe where codigoVoucher = ?", codigoVoucher);
	}

	public int retornaQtdeCuponVoucherUtilizados(long codigoVoucher) {
		// count(*) returns one row; the 0 fallback in conta only covers an empty result set.
		return conta("select count(*) from CuponVoucherUtilizado where codigoVoucher = ?", codigoVoucher);
	}

	/**
	 * With porCpf, counts only the uses of that customer.
	 */
	public int retornaQtdeCuponVoucherUtilizados(long codigoVoucher, boolean porCpf, String cpf) {
		if (!porCpf) {
			return retornaQtdeCuponVoucherUtilizados(codigoVoucher);
		}
		return conta("select count(*) from CuponVoucherUtilizado where codigoVoucher = ? and cpf = ?", codigoVoucher, cpf);
	}

	/**
	 * Returns the id of the new row, or 0 when it could not be recorded.
	 */
	public int inserirCupomVoucherUtilizado(CuponVoucherUtilizado utilizado) {
		// confirmado is fixed at 0 here. The ten placeholders take the ten values passed to
		// parametros below, in the same order.
		String sql = "insert into CuponVoucherUtilizado (codigoVoucher, voucher, valor, cpf, nroCupom, nroLoja, pdv, idCampanha, dataInclusao, integrado, confirmado)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)";
		Date inclusao = utilizado.getDataInclusao();
		try (Connection con = conecta(); PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			// The date goes in as a java.sql.Timestamp, which keeps the time of day; a null date
			// stays null.
			parametros(ps, utilizado.getCodigoVoucher(), utilizado.getVoucher(), utilizado.getValor(), utilizado.getCpf(), utilizado.getNroCupom(),
					utilizado.getNroLoja(), utilizado.getPdv(), utilizado.getIdCampanha(), inclusao == null ? null : new Timestamp(inclusao.getTime()),
					utilizado.getIntegrado());
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				// Returns the first generated key; when the driver returns none, the result is 0,
				// the same value as a failure.
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			DaldanorLogger.error(e);
			return 0;
		}
	}

	/**
	 * Confirms the use once the sale is sent.
	 */
	public void atualizarCupomVoucherUtilizado(int id) {
		executa("update CuponVoucherUtilizado set confirmado = 1 where id = ?", id);
	}

	public void apagaCupomVoucherUtilizado(int id) {
		executa("delete from CuponVoucherUtilizado where id = ?", id);
	}

	private Connection conecta() throws SQLException {
		// getHostName must hold the full JDBC URL given to DriverManager, not only a host name.
		return DriverManager.getConnection(config.getHostName(), config.getUsuario(), config.getSenha());
	}

	/**
	 * The affected-row count is ignored, so an id that matches no row passes without error; an
	 * SQLException becomes an ApplicationException.
	 */
	private void executa(String sql, Object... valores) {
		try (Connection con = conecta(); PreparedStatement ps = con.prepareStatement(sql)) {
			parametros(ps, valores);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
	}

	private int conta(String sql, Object... valores) {
		try (Connection con = conecta(); PreparedStatement ps = con.prepareStatement(sql)) {
			parametros(ps, valores);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
	}

	private static void parametros(PreparedStatement ps, Object... valores) throws SQLException {
		// JDBC parameters are 1-based, so valores[0] fills placeholder 1 and valores[2] fills
		// placeholder 3.
		for (int i = 0; i < valores.length; i++) {
			ps.setObject(i + 1, valores[i]);
		}
	}

	private <T> List<T> consultaOuFalha(Class<T> classe, String sql, Object... valores) {
		try {
			return consulta(classe, sql, valores);
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * Fills one object per row, each column into the field of the same name (case ignored);
	 * columns without a field are skipped.
	 */
	private <T> List<T> consulta(Class<T> classe, String sql, Object... valores) throws SQLException {
		List<T> ret = new ArrayList<>();
		try (Connection con = conecta(); PreparedStatement ps = con.prepareStatement(sql)) {
			parametros(ps, valores);
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					// The class needs an accessible no-argument constructor; without one, the
					// ReflectiveOperationException is wrapped in ApplicationException.
					T item = classe.getDeclaredConstructor().newInstance();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						// Uses the column label, so an SQL alias can target a field whose name
						// differs from the column.
						Field campo = campo(classe, md.getColumnLabel(i));
						if (campo != null) {
							// Date fields are read through getTimestamp, which gives a Date
							// subclass whatever getObject would return. A SQL null leaves the
							// field at its default, for example 0 or null.
							Object valor = campo.getType() == Date.class ? rs.getTimestamp(i) : rs.getObject(i);
							if (valor != null) {
								campo.setAccessible(true);
								campo.set(item, converte(valor, campo.getType()));
							}
						}
					}
					ret.add(item);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new ApplicationException(e);
		}
		return ret;
	}

	/**
	 * Scans only the fields declared in the class itself, not in its superclasses; the first
	 * case-insensitive match wins, so column CPFCNPJ fills field cpfCnpj.
	 */
	private static Field campo(Class<?> classe, String nome) {
		for (Field campo : classe.getDeclaredFields()) {
			if (campo.getName().equalsIgnoreCase(nome)) {
				return campo;
			}
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object converte(Object valor, Class<?> tipo) {
		// The column must hold the constant name exactly, for example PERCENTUAL; any other text
		// makes Enum.valueOf throw IllegalArgumentException, which is not caught here.
		if (tipo.isEnum()) {
			return Enum.valueOf((Class<Enum>) tipo, valor.toString());
		}
		if (tipo == String.class) {
			return valor.toString();
		}
		// Numbers are narrowed or widened to the field's primitive or boxed type. For a boolean
		// field, 1 gives true and 0 gives false. Any other pair is returned unchanged and must
		// already fit the field, or Field.set throws.
		if (valor instanceof Number) {
			Number numero = (Number) valor;
			if (tipo == int.class || tipo == Integer.class) {
				return numero.intValue();
			} else if (tipo == long.class || tipo == Long.class) {
				return numero.longValue();
			} else if (tipo == double.class || tipo == Double.class) {
				return numero.doubleValue();
			} else if (tipo == boolean.class || tipo == Boolean.class) {
				return numero.intValue() != 0;
			}
		}
		return valor;
	}
}
