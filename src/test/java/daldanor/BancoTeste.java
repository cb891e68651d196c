package daldanor;

import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.Dao;
import daldanor.daos.PdvDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemDao;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.persistence.ConnectionFactory;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Statement;
import java.util.Date;
import java.util.Properties;

/**
 * Pasta do PDV dos testes, aberta como o programa a abre: dados/pdvCad.db feito de sql/pdvCad.sql com a carga de
 * cargaTeste.sql, dados/pdvMov.db de sql/pdvMov.sql e o movimento do dia copiado dele, e a PdvFabricaImpl (que
 * inicia Dao) com a pasta da aplicação (user.dir) nela. Uma só por JVM, pois a PdvFabrica não admite outra; o
 * catálogo vem todo da carga, porque DAOs como o de finalizadoras o guardam em memória na primeira leitura.
 */
public final class BancoTeste {

	private static Path pasta;

	private BancoTeste() {
	}

	/** Cria a pasta na primeira chamada e a devolve; as seguintes só a devolvem. */
	public static synchronized Path inicia() throws Exception {
		if (pasta == null) {
			Path app = Files.createTempDirectory("pdv");
			Path dados = Files.createDirectories(app.resolve("dados"));
			executa(dados.resolve("pdvCad.db"), "/sql/pdvCad.sql", "/cargaTeste.sql");
			executa(dados.resolve("pdvMov.db"), "/sql/pdvMov.sql");
			System.setProperty("user.dir", app.toString());
			new PdvFabricaImpl();
			Files.copy(dados.resolve("pdvMov.db"), Paths.get(PdvFabrica.getInstance().getArquivoDBMov()));
			pasta = app;
		}
		return pasta;
	}

	/**
	 * O PDV 1 da carga em uso no PdvDaldanor (as chaves do movimento levam os códigos dele e da loja), com a loja
	 * 1 e o PDV 1 na configuração local, sem GUID nem servidor: o PdvDaldanor não inicia dispositivos nem laço.
	 */
	public static synchronized Pdv pdv() throws Exception {
		inicia();
		if (PdvDaldanor.get().getPdvLocal() == null) {
			Properties config = new Properties();
			config.setProperty(PdvDaldanor.ConfigLocal.CODIGO_LOJA, "1");
			config.setProperty(PdvDaldanor.ConfigLocal.CODIGO_PDV, "1");
			PdvFabrica.getInstance().atualizaConfigLocal(config);
			PdvLocal local = new PdvLocal();
			local.setPdv(Dao.getDao(PdvDao.class).findKey(1));
			PdvDaldanor.get().setPdvLocal(local);
		}
		return PdvDaldanor.get().getPdv();
	}

	/** Venda aberta do PDV em uso, gravada com um item de quantidade 1 por valor. */
	public static Venda venda(double... valores) throws Exception {
		Venda venda = Venda.newVenda();
		venda.setSituacao(VendaSituacao.ABERTA);
		venda.setPdv(pdv());
		venda.setDataHora(new Date());
		Dao.getDaoMov(VendaDao.class).insert(venda);
		for (double valor : valores) {
			VendaItem item = VendaItem.newVendaItem();
			item.setVenda(venda);
			item.setNumItem(venda.getItens().size() + 1);
			item.setQtde(1);
			item.setValorTotal(valor);
			Dao.getDaoMov(VendaItemDao.class).insert(item);
			venda.getItens().add(item);
		}
		return venda;
	}

	private static void executa(Path arquivo, String... scripts) throws Exception {
		try (DaldanorConnection conn = ConnectionFactory.createConnection(arquivo.toString());
				Statement st = conn.getConnection().createStatement()) {
			for (String script : scripts) {
				try (InputStream in = BancoTeste.class.getResourceAsStream(script)) {
					st.executeUpdate(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
		}
	}
}
