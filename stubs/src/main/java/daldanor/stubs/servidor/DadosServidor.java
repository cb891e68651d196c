/*
 * Stands in for the data side of the "Daldanor Pdv Server": its database of stores, PDVs and
 * catalogue, the catalogue loads (carga de tabelas) it generates for the PDVs, the movement
 * template (pdvMov.db) it hands out and the registry of the PDV GUIDs.
 *
 * servidor.db (in the data folder) is rebuilt at every start from the PDV's own catalogue schema
 * (classpath sql/pdvCad.sql), the server-only tables (servidor.sql beside the seed folder) and every
 * *.sql file of the seed folder, in name order. Seed scripts may call recurso('path') to take a
 * classpath resource as text (the screen layout). A PDV row without a GUID takes the one of the
 * first PDV that identifies itself with its store and PDV codes; the pairing is kept in guids.properties
 * and applied again after each rebuild.
 */
package daldanor.stubs.servidor;

import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.AppType;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoContext;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.Entity;
import daldanor.common.persistance.GenericDao;
import daldanor.common.utils.DaldanorMD5;
import daldanor.common.utils.DateUtils;
import daldanor.daos.CargaGeradaDao;
import daldanor.entidades.CargaGerada;
import daldanor.pdv.DaoManagerImpl;
import daldanor.persistence.ConnectionFactory;
import daldanor.service.PdvValidacao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class DadosServidor {

	/** A PDV of the server's registry, with its store. */
	public record PdvServidor(int id, int codigo, int lojaId, int lojaCodigo, String guid) {
	}

	private final File dados;
	private final File seed;
	private final File arquivoGuids;
	private final DaoManager daoManager;
	private final Map<Integer, CargaGerada> cargas = new HashMap<>();
	private int versaoTemplateMov;

	public DadosServidor(File dados, File seed) throws IOException, SQLException {
		this.dados = dados.getAbsoluteFile();
		this.seed = seed.getAbsoluteFile();
		this.arquivoGuids = new File(this.dados, "guids.properties");
		this.dados.mkdirs();
		File banco = new File(this.dados, "servidor.db");
		Files.deleteIfExists(banco.toPath());
		DaldanorConnection conn = ConnectionFactory.createConnection(banco.getPath());
		executaScript(conn.getConnection(), recurso("sql/pdvCad.sql"));
		executaScript(conn.getConnection(), new String(Files.readAllBytes(new File(this.seed.getParentFile(), "servidor.sql").toPath()), StandardCharsets.UTF_8));
		File[] seeds = this.seed.listFiles((d, nome) -> nome.endsWith(".sql"));
		if (seeds == null) {
			throw new IOException("Pasta de seed não encontrada: " + this.seed);
		}
		Arrays.sort(seeds);
		for (File f : seeds) {
			executaScript(conn.getConnection(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		}
		Properties guids = guids();
		for (String chave : guids.stringPropertyNames()) {
			String[] codigos = chave.split("\\.");
			gravaGuid(conn.getConnection(), Integer.parseInt(codigos[0]), Integer.parseInt(codigos[1]), guids.getProperty(chave));
		}
		daoManager = DaoManagerImpl.newManagerSqLite(conn);
		geraTemplateMov();
	}

	public File getDados() {
		return dados;
	}

	public DaoManager daos() {
		return daoManager;
	}

	public Connection conexao() {
		return daoManager.getConnection().getConnection();
	}

	/** Makes the project's entities read their lazy references from this database (standalone server only). */
	public void registraContextoDao() {
		DaoContext contexto = new DaoContext() {
			@Override
			public <E extends Entity<K>, T extends GenericDao<E, K>, K> T getDao(Class<T> daoClass) {
				return daoManager.getDao(daoClass);
			}

			@Override
			public <E extends Entity<K>, T extends GenericDao<E, K>, K> T getDaoMov(Class<T> daoClass) {
				return daoManager.getDao(daoClass);
			}

			@Override
			public GenericDao<?, ?> getAnonimousDao(Class<?> daoClass) {
				return null;
			}

			@Override
			public AppType getAppType() {
				return AppType.PDV;
			}

			@Override
			public long getKeyPreffix() {
				return 0;
			}

			@Override
			public <T, R> R unblocableTransaction(T input, Function<T, R> execution, BiConsumer<T, Exception> exceptionHanddler) {
				return daoManager.unblocableTransaction(input, execution, exceptionHanddler);
			}
		};
		Dao.init(AppType.PDV, 0, () -> contexto);
	}

	// ---------------------------------------------------------------- PDVs

	/**
	 * The PDV the request comes from: by store and PDV codes when the PDV sends them (a PDV
	 * without GUID takes this one), otherwise by the GUID alone.
	 */
	public synchronized PdvServidor identifica(PdvValidacao validacao, String token) {
		String guid = validacao == null || validacao.getGuid() == null ? token : validacao.getGuid();
		if (validacao != null && validacao.getCodigoLoja() > 0 && validacao.getCodigoPdv() > 0) {
			PdvServidor pdv = buscaPdv("l.codigo = ? and p.codigo = ?", validacao.getCodigoLoja(), validacao.getCodigoPdv());
			if (pdv == null) {
				throw new UserException("Pdv " + validacao.getCodigoPdv() + " da loja " + validacao.getCodigoLoja() + " não cadastrado no servidor");
			}
			if (pdv.guid() == null || pdv.guid().isEmpty()) {
				registraGuid(pdv, guid);
				return buscaPdv("p.id = ?", pdv.id());
			}
			if (!pdv.guid().equals(guid)) {
				throw new UserException("O guid " + guid + " não pertence ao pdv " + pdv.codigo() + " da loja " + pdv.lojaCodigo());
			}
			return pdv;
		}
		PdvServidor pdv = guid == null ? null : buscaPdv("p.guidDispositivo = ?", guid);
		if (pdv == null) {
			throw new UserException("Dispositivo " + guid + " não cadastrado no servidor, informe a loja e o pdv");
		}
		return pdv;
	}

	public PdvServidor buscaPdv(String filtro, Object... parametros) {
		String sql = "select p.id, p.codigo, p.lojaId, l.codigo, p.guidDispositivo from pdv p join loja l on l.id = p.lojaId where " + filtro;
		try (PreparedStatement ps = conexao().prepareStatement(sql)) {
			for (int i = 0; i < parametros.length; i++) {
				ps.setObject(i + 1, parametros[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new PdvServidor(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getInt(4), rs.getString(5)) : null;
			}
		} catch (SQLException e) {
			throw new UserException(e);
		}
	}

	private void registraGuid(PdvServidor pdv, String guid) {
		if (guid == null || guid.length() < 36) {
			throw new UserException("GUID inválido para o pdv " + pdv.codigo() + ": " + guid);
		}
		try {
			gravaGuid(conexao(), pdv.lojaCodigo(), pdv.codigo(), guid);
			Properties guids = guids();
			guids.setProperty(pdv.lojaCodigo() + "." + pdv.codigo(), guid);
			try (FileOutputStream out = new FileOutputStream(arquivoGuids)) {
				guids.store(out, "GUID de cada pdv (loja.pdv)");
			}
		} catch (SQLException | IOException e) {
			throw new UserException(e);
		}
		// a carga já gerada não tem o guid novo
		cargas.remove(pdv.lojaId());
		System.out.println("Pdv " + pdv.codigo() + " da loja " + pdv.lojaCodigo() + " registrado com o guid " + guid);
	}

	private static void gravaGuid(Connection conn, int codigoLoja, int codigoPdv, String guid) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("update pdv set guidDispositivo = ? where codigo = ? and lojaId in (select id from loja where codigo = ?)")) {
			ps.setString(1, guid);
			ps.setInt(2, codigoPdv);
			ps.setInt(3, codigoLoja);
			ps.executeUpdate();
		}
	}

	private Properties guids() throws IOException {
		Properties p = new Properties();
		if (arquivoGuids.exists()) {
			try (InputStream in = new FileInputStream(arquivoGuids)) {
				p.load(in);
			}
		}
		return p;
	}

	// ---------------------------------------------------------------- carga and template

	/**
	 * The latest carga of the store, generated on first request and again after a PDV of the
	 * store was registered: a pdvCad.db holding the catalogue tables of servidor.db, published as
	 * cargatabelas/{store code}/{yyyyMMddHHmmss}.db.
	 */
	public synchronized CargaGerada cargaAtual(PdvServidor pdv) {
		CargaGerada carga = cargas.get(pdv.lojaId());
		if (carga != null) {
			return carga;
		}
		try {
			// um segundo depois da anterior: o nome do arquivo tem resolução de segundos
			long agora = Math.max(System.currentTimeMillis(), ultimaCarga() + 1000) / 1000 * 1000;
			Date dataHora = new Date(agora);
			File pasta = new File(dados, "cargatabelas/" + pdv.lojaCodigo());
			pasta.mkdirs();
			File arquivo = new File(pasta, DateUtils.dateToStr(dataHora, DateUtils.FormatsDate.DATE_TIME_ENGLISH_NO_MASK) + ".db");
			Files.deleteIfExists(arquivo.toPath());
			try (Connection conn = ConnectionFactory.createConnection(arquivo.getPath()).getConnection()) {
				executaScript(conn, recurso("sql/pdvCad.sql"));
				List<String> tabelas = new ArrayList<>();
				try (ResultSet rs = conn.createStatement().executeQuery("select name from sqlite_master where type = 'table'")) {
					while (rs.next()) {
						tabelas.add(rs.getString(1));
					}
				}
				try (Statement st = conn.createStatement()) {
					st.execute("attach database '" + new File(dados, "servidor.db").getPath().replace("'", "''") + "' as s");
					for (String tabela : tabelas) {
						st.execute("insert into main." + tabela + " select * from s." + tabela);
					}
					st.execute("detach database s");
				}
			}
			carga = new CargaGerada();
			carga.setId(daoManager.getDao(CargaGeradaDao.class).count("id > 0") + 1);
			carga.setLojaId(pdv.lojaId());
			carga.setDataHora(dataHora);
			try (InputStream in = new FileInputStream(arquivo)) {
				carga.setMd5(DaldanorMD5.getMD5(in));
			}
			daoManager.getDao(CargaGeradaDao.class).insert(carga);
			cargas.put(pdv.lojaId(), carga);
			System.out.println("Carga gerada para a loja " + pdv.lojaCodigo() + ": " + arquivo);
			return carga;
		} catch (SQLException | IOException e) {
			throw new UserException("Falha ao gerar a carga de tabelas: " + e.getMessage(), e);
		}
	}

	private long ultimaCarga() {
		long ret = 0;
		for (CargaGerada c : cargas.values()) {
			ret = Math.max(ret, c.getDataHora().getTime());
		}
		return ret;
	}

	/** Folder holding the movement template pdvMov.db, built from the PDV's own schema. */
	public File pastaTemplate() {
		return new File(dados, "templates");
	}

	private void geraTemplateMov() throws IOException, SQLException {
		File template = new File(pastaTemplate(), "pdvMov.db");
		template.getParentFile().mkdirs();
		Files.deleteIfExists(template.toPath());
		try (Connection conn = ConnectionFactory.createConnection(template.getPath()).getConnection()) {
			executaScript(conn, recurso("sql/pdvMov.sql"));
			try (ResultSet rs = conn.createStatement().executeQuery("pragma user_version")) {
				versaoTemplateMov = rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	/** user_version of the movement template: the PDV version it fits (3.12.13 gives 31213). */
	public int versaoTemplateMov() {
		return versaoTemplateMov;
	}

	// ---------------------------------------------------------------- scripts

	static String recurso(String nome) throws IOException {
		try (InputStream in = DadosServidor.class.getClassLoader().getResourceAsStream(nome)) {
			if (in == null) {
				throw new IOException("Recurso não encontrado: " + nome);
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs each statement of the script; recurso(name) gives the text of a classpath resource. */
	static void executaScript(Connection conn, String script) throws SQLException {
		org.sqlite.Function.create(conn, "recurso", new org.sqlite.Function() {
			@Override
			protected void xFunc() throws SQLException {
				try {
					result(recurso(value_text(0)));
				} catch (IOException e) {
					throw new SQLException(e.getMessage(), e);
				}
			}
		});
		try (Statement st = conn.createStatement()) {
			for (String comando : comandos(script)) {
				st.execute(comando);
			}
		}
	}

	/** Splits on ';' outside quotes, dropping '--' comments. */
	static List<String> comandos(String script) {
		List<String> ret = new ArrayList<>();
		StringBuilder atual = new StringBuilder();
		boolean aspas = false;
		for (int i = 0; i < script.length(); i++) {
			char c = script.charAt(i);
			if (!aspas && c == '-' && script.startsWith("--", i)) {
				int fim = script.indexOf('\n', i);
				i = fim < 0 ? script.length() : fim;
				atual.append('\n');
				continue;
			}
			if (c == '\'') {
				aspas = !aspas;
			}
			if (c == ';' && !aspas) {
				if (!atual.toString().isBlank()) {
					ret.add(atual.toString().trim());
				}
				atual.setLength(0);
			} else {
				atual.append(c);
			}
		}
		if (!atual.toString().isBlank()) {
			ret.add(atual.toString().trim());
		}
		return ret;
	}
}
