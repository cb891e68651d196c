/*
 * Drives the register's other-operations menu end to end in two tests. Each test loads the test
 * PDV database, opens the cash drawer with user 1 and inserts the cadastral rows it needs straight
 * into pdvCad.db. A daemon thread then answers screen prompts while the controller's
 * operOutrasOperacoes runs under a 60-second limit. Afterwards the tests read the stored operation
 * and payment rows back through the movement DAOs, and for the PIX withdrawal also the text the
 * printer wrote to a temporary file. Finally blocks delete the inserted rows and restore the
 * printer, so later tests start from the earlier state.
 */
package daldanor.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.Dao;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.LogSincronizacaoDao;
import daldanor.daos.OutrasOperacoesDao;
import daldanor.daos.UsuarioDao;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Operacao;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesSituacao;
import daldanor.entidades.OutrasOperacoesTipo;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvStatus;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.persistence.ConnectionFactory;
import daldanor.tef.DaldanorTefService;
import daldanor.tela.Frame;
import daldanor.tela.Tela;
import daldanor.tela.swing.componentes.SwingTela;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Other operations of the register, run as the cash functions menu runs them, with the SiTef TEF and a printer writing to a file. */
public class PdvControllerTest {

	/**
	 * Runs a single insert or delete against the cadastral database file under the directory from
	 * BancoTeste.inicia(); the connection and statement are closed by try-with-resources after the
	 * one update.
	 */
	private static void cad(String sql) throws Exception {
		try (DaldanorConnection conn = ConnectionFactory.createConnection(BancoTeste.inicia().resolve("dados/pdvCad.db").toString());
				PreparedStatement st = conn.getConnection().prepareStatement(sql)) {
			st.executeUpdate();
		}
	}

	/** Impressoes takes the PDV's printer when first used: it is made again for the printer in use. */
	private static void novasImpressoes() throws Exception {
		// Setting the private static field to null by reflection makes the next use build a new
		// instance bound to whatever printer the PDV holds at that moment; it is called after
		// swapping the printer and again after restoring it.
		Field instancia = Impressoes.class.getDeclaredField("instance");
		instancia.setAccessible(true);
		instancia.set(null, null);
	}

	/** Types each answer once the screen shows its prompt. */
	private static void operador(String[][] respostas) {
		// Answers are handled strictly in order: for each pair the thread polls the BaseIO message
		// every 20 ms until it contains the first element, then sends the second as keyboard ENTRA
		// input; an interrupt ends the thread and leaves the remaining answers unsent.
		Thread operador = new Thread(() -> {
			for (String[] r : respostas) {
				// String.valueOf turns a null message into the text "null", so the check never
				// throws before the first prompt appears.
				while (!String.valueOf(BaseIO.getInstance().getMensagem()).contains(r[0])) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
				}
				PdvDaldanor.get().getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, r[1], true);
			}
		});
		// As a daemon, a thread still waiting for a prompt that never shows does not keep the JVM
		// running after the tests end.
		operador.setDaemon(true);
		operador.start();
	}

	@Test
	public void recebimentoDeTituloCobraOValorRecebidoUmaVez() throws Exception {
		BancoTeste.pdv();
		PdvDaldanor.get().getPdvLocal().setOperadorAtivo(Dao.getDao(UsuarioDao.class).find(1));
		PdvDaldanor.get().defineStatus(PdvStatus.CAIXA_ABERTO);
		cad("insert into finalizadora (id, codigo, tipo, descricao, liberadaEmOperacoesRec) values (92, 92, 1, 'Dinheiro rec', 1)");
		// The screen is built once per JVM; if an earlier test already created it, this test
		// reuses it.
		if (Tela.get() == null) {
			new SwingEstiloHelper();
			new SwingTela(new String(PdvControllerTest.class.getResourceAsStream("/tela/telaPadrao.json").readAllBytes(), StandardCharsets.UTF_8));
		}
		try {
			// a sundry receipt (kept as a title) of R$ 40,00 paid with R$ 100,00 in cash
			operador(new String[][] { { "Outras opera", "2" }, { "Código do receb", "1200" }, { "Valor recebido", "4000" },
					{ "Total R$", "92" }, { "Valor:", "10000" } });
			// The menu runs on a separate thread and is aborted after 60 s, so a prompt that never
			// matches fails the test instead of hanging it.
			assertTimeoutPreemptively(Duration.ofSeconds(60), () -> BaseController.getPdvController().operOutrasOperacoes());

			// Ordering by id descending picks the receipt just made rather than one left by an
			// earlier run.
			OutrasOperacoes rec = Dao.getDaoMov(OutrasOperacoesDao.class).firstResult("tipo = " + OutrasOperacoesTipo.RECEBIMENTO_DIVERSO.getCodigo() + " order by id desc");
			assertEquals(OutrasOperacoesSituacao.FECHADA, rec.getSituacao());
			assertEquals(40.0, rec.getValorLiquido());
			// Amounts are typed in cents, so "4000" is 40,00 and "10000" is 100,00; the first
			// payment keeps 100,00 − 40,00 = 60,00 as change.
			assertEquals(60.0, rec.getFinalizadoras().get(0).getValorTroco());
		} finally {
			cad("delete from finalizadora where id = 92");
		}
	}

	@Test
	public void saquePixPagoNoQrCodeSaiDoCaixaEmDinheiroEImprimeOComprovante() throws Exception {
		BancoTeste.pdv();
		PdvDaldanor pdv = PdvDaldanor.get();
		pdv.getPdvLocal().setOperadorAtivo(Dao.getDao(UsuarioDao.class).find(1));
		pdv.defineStatus(PdvStatus.CAIXA_ABERTO);
		// Id 91 is reused by the finally block to delete this configuration row.
		cad("insert into configservico (id, tipoServico, ativo, lojaId, jsonConfigs) values (91, 11, 1, 1, "
				+ "'{\"hostName\":\"localhost\",\"codigoEmpresa\":\"00000000\",\"principal\":true}')");
		cad("insert into finalizadora (id, codigo, tipo, descricao, liberadaEmOperacoesRec, utilizaTEF) values (91, 91, 15, 'Saque PIX', 1, 1)");
		SwingTela tela = null;
		if (Tela.get() == null) {
			new SwingEstiloHelper();
			// The screen is kept in a local only when this test created it, so the finally block
			// disposes only frames it owns.
			tela = new SwingTela(new String(PdvControllerTest.class.getResourceAsStream("/tela/telaPadrao.json").readAllBytes(), StandardCharsets.UTF_8));
		}
		// The temporary file serves as the printer's port, so the generic printer writes its
		// output there and the receipt can be read back.
		Path arquivo = Files.createTempFile("impressora", ".prn");
		PdvDispositivo impressora = new PdvDispositivo();
		impressora.setTipo(PdvDispositivoTipo.IMPRESSORA);
		impressora.setModeloImpressao(PdvDispositivoImpressao.GENERIC);
		impressora.setPorta(arquivo.toString());
		// The previous printer is saved so the finally block can put it back.
		DispositivoImpressao anterior = pdv.getDispositivoImpressao();
		pdv.setDispositivoImpressao((DispositivoImpressao) PdvFabrica.getInstance().criaDispositivo(impressora));
		novasImpressoes();
		// the PDV's server out of reach: the operation waits in its queue
		Properties config = new Properties();
		config.setProperty(PdvDaldanor.ConfigLocal.CODIGO_LOJA, "1");
		config.setProperty(PdvDaldanor.ConfigLocal.CODIGO_PDV, "1");
		// Binding to port 0 gets a free port, which is closed again at once, so nothing should be
		// listening on the server address built from it.
		try (ServerSocket livre = new ServerSocket(0)) {
			config.setProperty(PdvDaldanor.ConfigLocal.SERVIDOR, "http://localhost:" + livre.getLocalPort());
		}
		// Order matters here: the local config is applied before the connection is created, and
		// the connection exists before the TEF starts.
		PdvFabrica.getInstance().atualizaConfigLocal(config);
		PdvFabrica.getInstance().criarConexao();
		DaldanorTefService.getInstance().iniciaTef();
		try {
			// the operator picks the 6th option (Saque PIX) and types R$ 50,00 asked by the TEF
			operador(new String[][] { { "Outras opera", "6" }, { "valor para saque", "5000" } });
			assertTimeoutPreemptively(Duration.ofSeconds(60), () -> BaseController.getPdvController().operOutrasOperacoes());

			OutrasOperacoes saque = Dao.getDaoMov(OutrasOperacoesDao.class).firstResult("tipo = " + OutrasOperacoesTipo.SAQUE_PIX.getCodigo() + " order by id desc");
			assertEquals(OutrasOperacoesSituacao.FECHADA, saque.getSituacao());
			assertEquals(50.0, saque.getValorLiquido());
			List<FinalizadoraValor> pagamentos = Dao.getDaoMov(FinalizadoraValorDao.class).list("outrasOperacoesId = " + saque.getId() + " order by id");
			// The first row is the 50,00 paid through the TEF, carrying a six-character NSU and
			// the confirmation "OK"; the second is −50,00 on finalizadora code 1, the cash leaving
			// the drawer.
			assertEquals(2, pagamentos.size());
			assertEquals(50.0, pagamentos.get(0).getValor());
			assertEquals(6, pagamentos.get(0).getDocumentoString(FinalizadoraDocTipo.TEF_NSU).length());
			assertEquals("OK", pagamentos.get(0).getDocumentoString(FinalizadoraDocTipo.TEF_CONFIRMACAO_TRANSACOES));
			assertEquals(-50.0, pagamentos.get(1).getValor());
			assertEquals(1, pagamentos.get(1).getFinalizadora().getCodigo());
			// A sync log entry for this operation shows it was queued for the server that cannot
			// be reached.
			assertNotNull(Dao.getDaoMov(LogSincronizacaoDao.class).firstResult(
					"tipo = " + LogSincronizacaoTipo.SINC_OUTRAS_OPERACOES.getCodigo() + " and idReferencia = " + saque.getId()));
			String impresso = new String(Files.readAllBytes(arquivo), StandardCharsets.ISO_8859_1);
			assertTrue(impresso.contains("Comprovante - SAQUE PIX"), impresso);
			// The line is padded to 48 columns: 48 − 9 characters of "Saque PIX" − 5 of "50,00"
			// leaves 34 spaces between them.
			assertTrue(impresso.contains("Saque PIX" + " ".repeat(48 - 9 - 5) + "50,00"), impresso);
			assertTrue(impresso.contains("PIX SAQUE") && impresso.contains("VIA CLIENTE"), impresso);
		} finally {
			// The TEF is closed first, then the test rows, printer and Impressoes instance are
			// restored, and only frames this test created are disposed on the Swing thread.
			DaldanorTefService.getInstance().fechaTef();
			cad("delete from configservico where id = 91");
			cad("delete from finalizadora where id = 91");
			pdv.setDispositivoImpressao(anterior);
			novasImpressoes();
			if (tela != null) {
				for (Frame frame : tela.getTelasCriadas()) {
					SwingUtilities.invokeAndWait(((JFrame) frame.getComponenteVisual())::dispose);
				}
			}
		}
	}
}
