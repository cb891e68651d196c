/*
 * Runs the PDV's load and upload paths against a local ServidorPdv filled from seed files. Each
 * path runs inside a new URLClassLoader, so the PDV factory, DAOs and DaldanorSincronizacao start
 * with empty statics. isolado loads the named Function class in that loader and passes it
 * "pdvFolder|serverUrl"; only the returned String comes back. EfetuaCarga saves the local config,
 * runs the table load and reads the loaded catalogue from pdvCad.db. EnviaLogsMovimento runs that
 * load first and then the menu operation that uploads the logs and movement databases.
 */
package daldanor.sincronizacao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.PdvFabricaImpl;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.DaoManager;
import daldanor.controller.BaseController;
import daldanor.daos.MercadoriaCodigoDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.PdvDao;
import daldanor.pdv.DaoManagerImpl;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.persistence.ConnectionFactory;
import daldanor.stubs.servidor.ServidorPdv;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Efetuar Carga" of the configuration screen against the Pdv Server stand-in. The PDV runs in a class
 * loader of its own: its factory, DAOs and DaldanorSincronizacao keep their setup in statics, which
 * other tests of this JVM fill for another PDV folder.
 */
public class DaldanorSincronizacaoTest {

	/**
	 * Written into the local config; the PDV row read after the load must carry the same value.
	 */
	private static final String GUID = "0b9e3c1a-5d7f-4e2b-8a6c-1f2e3d4c5b6a";

	@TempDir
	Path pasta;

	@Test
	public void efetuarCargaTrazDoServidorOCatalogoDaSeedComOPdvRegistrado() throws Exception {
		// The PDV reaches this server through the port that getPorta gives back.
		ServidorPdv servidor = ServidorPdv.inicia(0, pasta.resolve("servidor").toFile(), new File("stubs/src/main/resources/servidor/seed"));
		try {
			// One string packs four checks: the connection was validated, the item with barcode
			// 7890000000017 has the expected short description and price, and PDV 1 has the GUID.
			assertEquals("true FEIJAO CARIOCA 1KG 8.49 " + GUID, isolado(EfetuaCarga.class, pasta.resolve("pdv") + "|http://localhost:" + servidor.getPorta()));
		} finally {
			servidor.para();
		}
	}

	/** Runs the PDV side in a class loader of its own. */
	private static String isolado(Class<?> lado, String argumento) throws Exception {
		// Rebuilds the test classpath entry by entry, so the new loader can find the application
		// and its libraries.
		List<URL> classpath = new ArrayList<>();
		for (String item : System.getProperty("java.class.path").split(File.pathSeparator)) {
			classpath.add(new File(item).toURI().toURL());
		}
		// The parent is the platform loader, not the application loader. Every application and
		// library class is therefore defined again here, with its own statics.
		try (URLClassLoader isolado = new URLClassLoader(classpath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
			@SuppressWarnings("unchecked")
			Function<String, String> pdv = (Function<String, String>) isolado.loadClass(lado.getName()).getConstructor().newInstance();
			// The loader is closed once apply returns, so nothing of that PDV outlives the call.
			return pdv.apply(argumento);
		}
	}

	@Test
	public void enviaAoServidorOsLogsEOsBancosDeMovimentoPeloMenuDeFuncoes() throws Exception {
		ServidorPdv servidor = ServidorPdv.inicia(0, pasta.resolve("servidor").toFile(), new File("stubs/src/main/resources/servidor/seed"));
		try {
			String movimento = isolado(EnviaLogsMovimento.class, pasta.resolve("pdv") + "|http://localhost:" + servidor.getPorta());
			// Both uploads must exist and be non-empty.
			assertTrue(pasta.resolve("servidor/uploads/logs/1-1/info.zip").toFile().length() > 0);
			assertTrue(pasta.resolve("servidor/uploads/1-1/" + movimento).toFile().length() > 0);
			// The movement database sent must also be listed in arquivosMov.txt.
			assertTrue(Files.readString(pasta.resolve("servidor/uploads/1-1/arquivosMov.txt")).contains(movimento));
			// Reads the first file in the PDV's info log folder, where the operation records its
			// success.
			String log = new String(Files.readAllBytes(Files.list(pasta.resolve("pdv/logs/info")).findFirst().get()), StandardCharsets.UTF_8);
			assertTrue(log.contains("Logs e movimento enviados ao servidor"), log);
		} finally {
			servidor.para();
		}
	}

	/** After the carga, the entry of the function menu that sends the logs and the movement databases; gives the day's movement database. */
	public static class EnviaLogsMovimento implements Function<String, String> {
		@Override
		public String apply(String pastaEServidor) {
			// The upload uses the statics that the load sets up in this same loader, so the load
			// must run first.
			new EfetuaCarga().apply(pastaEServidor);
			String diretorio = System.getProperty("user.dir");
			// Set again because EfetuaCarga restores user.dir in its own finally before returning.
			System.setProperty("user.dir", pastaEServidor.split("\\|")[0]);
			try {
				BaseController.getPdvController().operEnviaLogsMovimento();
				// The file name of the movement database is returned so the outer test can find it
				// among the uploads.
				return new File(PdvFabrica.getInstance().getArquivoDBMov()).getName();
			} finally {
				System.setProperty("user.dir", diretorio);
			}
		}
	}

	/** The PDV side: local config saved as "Gravar" does, then the load as "Efetuar Carga" runs it. */
	public static class EfetuaCarga implements Function<String, String> {
		@Override
		public String apply(String pastaEServidor) {
			String[] args = pastaEServidor.split("\\|");
			String diretorio = System.getProperty("user.dir");
			System.setProperty("user.dir", args[0]);
			try {
				// o driver registrado pelo DriverManager é o do class loader do servidor
				Class.forName("org.sqlite.JDBC");
				// Created for its effect. The calls below reach the factory only through
				// PdvFabrica.getInstance.
				new PdvFabricaImpl();
				Properties cfg = new Properties();
				cfg.setProperty(PdvDaldanor.ConfigLocal.CODIGO_LOJA, "1");
				cfg.setProperty(PdvDaldanor.ConfigLocal.CODIGO_PDV, "1");
				cfg.setProperty(PdvDaldanor.ConfigLocal.GUID_PDV, GUID);
				cfg.setProperty(PdvDaldanor.ConfigLocal.SERVIDOR, args[1]);
				// Saves the config the way the configuration screen's Gravar does, before any
				// server call reads it.
				PdvFabrica.getInstance().atualizaConfigLocal(cfg);
				// Run before the load; its result becomes the first word of the answer.
				boolean conectado = DaldanorSincronizacao.getInstance().validaConexaoServidor();
				DaldanorSincronizacao.getInstance().sincCargaTabela(GUID, null);
				// Opens pdvCad.db under the factory's connection URL with a connection of its own,
				// closed by try-with-resources.
				try (DaldanorConnection conn = ConnectionFactory.createConnection(PdvFabrica.getInstance().getConnectionUrl() + "pdvCad.db")) {
					DaoManager cad = DaoManagerImpl.newManagerSqLite(conn);
					// The barcode leads to the mercadoria id, which MercadoriaDao then uses for
					// the description and the price.
					int mercadoria = cad.getDao(MercadoriaCodigoDao.class).findKey("7890000000017").getMercadoriaId();
					return conectado + " " + cad.getDao(MercadoriaDao.class).find(mercadoria).getDescricaoReduzida() + " "
							+ cad.getDao(MercadoriaDao.class).find(mercadoria).getPrecoAtual(1) + " " + cad.getDao(PdvDao.class).findKey(1).getGuidDispositivo();
				}
			} catch (Exception e) {
				// apply cannot throw checked exceptions, so they are wrapped; the outer test then
				// fails with the original cause.
				throw new IllegalStateException(e);
			} finally {
				// Restores user.dir even when the load fails, so later code in the JVM sees the
				// original folder.
				System.setProperty("user.dir", diretorio);
			}
		}
	}
}
