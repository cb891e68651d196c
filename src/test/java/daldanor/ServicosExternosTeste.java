package daldanor;

import daldanor.common.persistance.Dao;
import daldanor.controller.WorkFlowController;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.stubs.servicos.ServicosExternos;
import daldanor.tela.Tela;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Os serviços externos (stubs/: daldanor.stubs.servicos.ServicosExternos) no ar nesta máquina, em portas livres
 * e numa pasta de dados temporária; um só por JVM, iniciado na primeira chamada.
 */
public final class ServicosExternosTeste {

	private static Path dados;
	private static int portaHttp, portaSmtp, portaRetag;

	private ServicosExternosTeste() {
	}

	public static synchronized void inicia() throws Exception {
		if (dados == null) {
			dados = Files.createTempDirectory("servicos");
			portaHttp = portaLivre();
			portaSmtp = portaLivre();
			portaRetag = portaLivre();
			System.setProperty("servicos.dados", dados.toString());
			System.setProperty("servicos.porta", String.valueOf(portaHttp));
			System.setProperty("servicos.portaSmtp", String.valueOf(portaSmtp));
			System.setProperty("servicos.portaRetag", String.valueOf(portaRetag));
			ServicosExternos.main(new String[0]);
		}
	}

	/** Endereço de um serviço HTTP, pelo prefixo (por exemplo "/voltesempre"). */
	public static String url(String prefixo) throws Exception {
		inicia();
		return "http://localhost:" + portaHttp + prefixo;
	}

	public static int portaSmtp() throws Exception {
		inicia();
		return portaSmtp;
	}

	public static int portaRetag() throws Exception {
		inicia();
		return portaRetag;
	}

	public static Path dados() throws Exception {
		inicia();
		return dados;
	}

	/**
	 * Grava no catálogo do BancoTeste o serviço ativo da loja 1 (o DAO de serviços não guarda em memória); quem o
	 * grava o tira ao fim com removeServico, para não ligá-lo nos testes seguintes.
	 */
	public static ConfigServico servico(int id, TipoServico tipo, String jsonConfigs, String classeConfig) throws Exception {
		BancoTeste.pdv();
		ConfigServico config = new ConfigServico();
		config.setId(id);
		config.setTipoServico(tipo);
		config.setAtivo(true);
		config.setLojaId(1);
		config.setJsonConfigs(jsonConfigs);
		config.setClasseConfig(classeConfig);
		Dao.getDao(ConfigServicoDao.class).insert(config);
		return config;
	}

	public static void removeServico(ConfigServico config) {
		Dao.getDao(ConfigServicoDao.class).delete(config);
	}

	/**
	 * O WorkFlowController dos serviços do catálogo, sem a tela de venda que outro teste desta JVM tenha aberto:
	 * as perguntas e mensagens dos serviços ficam no display e leem só a fila de entrada.
	 */
	public static WorkFlowController workFlowSemTela() {
		Tela tela = SemTela.troca(null);
		try {
			return new WorkFlowController();
		} finally {
			SemTela.troca(tela);
		}
	}

	private abstract static class SemTela extends Tela {
		static Tela troca(Tela nova) {
			Tela anterior = instance;
			instance = nova;
			return anterior;
		}
	}

	private static int portaLivre() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
