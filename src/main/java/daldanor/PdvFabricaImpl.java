/*
 * Desktop factory that ties the PDV core to the local machine. Every path is resolved from the JVM
 * working directory: the config file is read and merged back, the data folder is the database
 * location, and default device ports become text files there. Devices are built from
 * PdvDispositivo records by type, and the choice of port class depends on the type. Database
 * lifecycle calls go to Dao and DaoContextListner, and startup-screen calls go to PdvDesktop. A
 * drawer is created only if the main printer already exists in PdvDaldanor, so printers must be
 * set up before drawers.
 */
package daldanor;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.AppType;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.conexao.DaldanorConexaoPdvServer;
import daldanor.dispositivos.DaldanorBalancaSerial;
import daldanor.dispositivos.DaldanorEsteiraSerial;
import daldanor.dispositivos.DaldanorGaveta;
import daldanor.dispositivos.DaldanorTEF;
import daldanor.dispositivos.Dispositivo;
import daldanor.dispositivos.biometria.DaldanorBiometriaControlID;
import daldanor.dispositivos.nf.NfRemoto;
import daldanor.dispositivos.sat.SatRemoto;
import daldanor.dispositivos.teclados.DaldanorTecladoPadraoImpl;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.Sat;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.pdv.DaldanorConexao;
import daldanor.pdv.DaoContextListner;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.impressao.DaldanorImpressaoImagem;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.portas.DaldanorPort;
import daldanor.portas.DaldanorPortArquivo;
import daldanor.portas.DaldanorPortSerial;
import daldanor.tef.sitef.DaldanorTefSitefImpl;

import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A PdvFabrica do desktop. Tudo fica na pasta da aplicação (o diretório de trabalho): a configuração
 * local em pdv.properties, os bancos em dados/ (pdvCad.db, pdvMov.db e os ddMMyyyyMov.db), os logs em
 * logs/ e, para impressoras sem porta, a saída em dados/impressora_{id}.txt.
 */
public class PdvFabricaImpl extends PdvFabrica {

	private static final String ARQUIVO_CONFIG = "pdv.properties";
	private static final String PASTA_DADOS = "dados";

	/**
	 * One renderer per factory; getImpressaoImagem returns this same instance on every call.
	 */
	private final DaldanorImpressaoImagem<?> impressaoImagem = new DaldanorImpressaoImagemDesktop();

	/**
	 * Points logging at the application folder and then opens the database, so the instance is
	 * ready for DB use once built.
	 */
	public PdvFabricaImpl() {
		DaldanorLogger.setDirLogs(pastaApp());
		initializeDB();
	}

	private static String pastaApp() {
		// user.dir is the directory the JVM was started from, so every path here depends on the
		// launch location. It is read again on each call.
		return new File(System.getProperty("user.dir")).getAbsolutePath();
	}

	/** Configuração local completa e carga de tabelas já baixada. */
	public static boolean isConfigurado() {
		return PdvDaldanor.isConfigurado();
	}

	@Override
	public String getConnectionUrl() {
		// Ends with a separator so callers can append a file name: an app folder /pdv gives
		// /pdv/dados/.
		return pastaApp() + File.separator + PASTA_DADOS + File.separator;
	}

	@Override
	public PdvDaldanor.ConfigLocal.Retorno carregaConfigLocal() {
		return new PdvDaldanor.ConfigLocal.Retorno(leConfig(), pastaApp());
	}

	private Properties leConfig() {
		Properties cfg = new Properties();
		File arquivo = new File(pastaApp(), ARQUIVO_CONFIG);
		// A missing file gives empty properties rather than an error; only a failed read raises
		// EnvironmentException.
		if (arquivo.exists()) {
			try (InputStream in = new FileInputStream(arquivo)) {
				cfg.load(in);
			} catch (IOException e) {
				throw new EnvironmentException("Não foi possível ler " + arquivo, e);
			}
		}
		return cfg;
	}

	/** Grava as chaves informadas sobre as que já existem. */
	@Override
	public void atualizaConfigLocal(Properties configuracoes) {
		Properties cfg = leConfig();
		cfg.putAll(configuracoes);
		File arquivo = new File(pastaApp(), ARQUIVO_CONFIG);
		// store rewrites the whole file, so comments in the old file are lost and key order may
		// change.
		try (OutputStream out = new FileOutputStream(arquivo)) {
			cfg.store(out, "Daldanor PDV");
		} catch (IOException e) {
			throw new EnvironmentException("Não foi possível gravar " + arquivo, e);
		}
	}

	@Override
	public void solicitaDialogoConfiguracao() {
		PdvDaldanor.ConfigLocal.Retorno atual = carregaConfigLocal();
		String[] chaves = { PdvDaldanor.ConfigLocal.CODIGO_LOJA, PdvDaldanor.ConfigLocal.CODIGO_PDV, PdvDaldanor.ConfigLocal.GUID_PDV,
				PdvDaldanor.ConfigLocal.SERVIDOR };
		String[] rotulos = { "Código da Loja:", "Código do Pdv:", "Identificação Dispositivo(GUID):", "Endereço Daldanor Pdv Server:" };
		String[] valores = { String.valueOf(atual.getCodigoLoja()), String.valueOf(atual.getCodigoPdv()), atual.getGuidPdv(), atual.getServidor() };
		// Zero rows means any number of rows; with two columns each label sits beside its field.
		JPanel painel = new JPanel(new GridLayout(0, 2, 4, 4));
		JTextField[] campos = new JTextField[chaves.length];
		for (int i = 0; i < chaves.length; i++) {
			campos[i] = new JTextField(valores[i], 30);
			painel.add(new JLabel(rotulos[i]));
			painel.add(campos[i]);
		}
		// Only OK saves. Cancel or closing the dialog leaves the file untouched. On OK, all four
		// keys are written trimmed, even when left empty.
		if (JOptionPane.showConfirmDialog(null, painel, "Configuração do Pdv", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			Properties cfg = new Properties();
			for (int i = 0; i < chaves.length; i++) {
				cfg.setProperty(chaves[i], campos[i].getText().trim());
			}
			atualizaConfigLocal(cfg);
		}
	}

	/**
	 * A porta configurada no dispositivo (arquivo ou dispositivo do sistema) ou um arquivo na pasta de dados; a da
	 * balança e a da esteira também são lidas.
	 */
	@Override
	public DaldanorPort criaPorta(PdvDispositivo dispositivo) {
		String porta = dispositivo.getPorta();
		if (StringUtil.nullOrEmpty(porta)) {
			// Example: an IMPRESSORA with id 7 and no port writes to the data folder as
			// impressora_7.txt.
			porta = getConnectionUrl() + dispositivo.getTipo().name().toLowerCase() + "_" + dispositivo.getId() + ".txt";
		}
		// Scales and conveyors get a serial port, since their readings are read back. Every other
		// type gets a file port, even when porta names a system device.
		boolean responde = Utils.in(dispositivo.getTipo(), PdvDispositivoTipo.BALANCA, PdvDispositivoTipo.ESTEIRA);
		return responde ? new DaldanorPortSerial(porta) : new DaldanorPortArquivo(porta);
	}

	@Override
	public Dispositivo criaDispositivo(PdvDispositivo dispositivo) {
		switch (dispositivo.getTipo()) {
			case IMPRESSORA:
				// A printer with no model set falls back to EMULADOR.
				DispositivoImpressao impressora = new DispositivoImpressao(Utils.nvl(dispositivo.getModeloImpressao(), PdvDispositivoImpressao.EMULADOR));
				impressora.setDispositivo(dispositivo);
				impressora.setDescricao(dispositivo.getDescricao());
				impressora.setPorta(criaPorta(dispositivo));
				return impressora;
			case GAVETA:
				// The drawer works through the main printer; with no printer yet it returns null
				// instead of failing.
				DispositivoImpressao principal = PdvDaldanor.get().getDispositivoImpressao();
				return principal == null ? null : new DaldanorGaveta(dispositivo.getModeloGaveta(), principal);
			case TECLADO:
				return new DaldanorTecladoPadraoImpl(dispositivo);
			case SAT:
				Sat sat = dispositivo.getSat();
				// Host and network port come from the device record when set (port > 0); otherwise
				// they come from the SAT record.
				return new SatRemoto(Utils.nvl(dispositivo.getHostName(), sat.getHostName()),
						dispositivo.getPortaRede() > 0 ? dispositivo.getPortaRede() : sat.getPorta(), sat.getCodigoAtivacao(), sat.getVersaoLeiaute());
			case NF:
				// No fallback here: host and port must be set on the device itself.
				return new NfRemoto(dispositivo.getHostName(), dispositivo.getPortaRede());
			case BIOMETRIA:
				return new DaldanorBiometriaControlID();
			case BALANCA:
				return new DaldanorBalancaSerial(criaPorta(dispositivo));
			case ESTEIRA:
				return new DaldanorEsteiraSerial(criaPorta(dispositivo));
			default:
				// Types not listed produce no device.
				return null;
		}
	}

	/** No desktop só o SiTef. */
	@Override
	public DaldanorTEF criarTEF(ConfigServico configServico) {
		// Any other service type gives null.
		return configServico.getTipoServico() == TipoServico.SITEF ? new DaldanorTefSitefImpl(configServico) : null;
	}

	@Override
	public DaldanorConexao criarConexao() {
		// The server address is read from the local config on every call.
		return DaldanorConexaoPdvServer.getInstance(carregaConfigLocal().getServidor());
	}

	@Override
	public void initializeDB() {
		Dao.init(AppType.PDV, 0, new DaoContextListner());
	}

	@Override
	public void shutDownDB() {
		DaoContextListner.shutDown();
	}

	@Override
	public void reOpenDB() {
		DaoContextListner.reOpenDB();
	}

	@Override
	public void fechaTelaInicializacao() {
		if (PdvDesktop.telaInicial != null) {
			// invokeLater makes dispose run on the Swing event thread. The null check covers runs
			// with no startup screen.
			SwingUtilities.invokeLater(PdvDesktop.telaInicial::dispose);
		}
	}

	@Override
	public void criaItemInicializacao(String nomeDispositivo, String descricao) {
		PdvDesktop.criaItemInicializacao(nomeDispositivo, descricao);
	}

	@Override
	public void alteraItemInicializacao(String nomeDispositivo, boolean erro) {
		PdvDesktop.alteraItemInicializacao(nomeDispositivo, erro);
	}

	@Override
	public void fimIniciaDispositivos() {
		// Adds one last startup item once all devices have been started.
		PdvDesktop.criaItemInicializacao("TELA", "Abrindo a tela de venda");
	}

	@Override
	public DaldanorImpressaoImagem<?> getImpressaoImagem() {
		return impressaoImagem;
	}
}
