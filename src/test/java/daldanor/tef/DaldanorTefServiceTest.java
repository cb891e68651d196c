/*
 * Card payments are run through DaldanorTefService while a background thread plays the operator at
 * the sale screen. Setup writes a SiTef entry into configservico in pdvCad.db, builds the standard
 * Swing screen when no screen is current, and then starts the TEF. Teardown closes the TEF,
 * deletes the row and disposes the frames this class built. Each test records a sale with one
 * payment line and starts the operator thread, which waits for each prompt and types its answer.
 * It then runs the transaction under a 60-second limit and confirms the sale's pending
 * transactions when the payment was approved.
 */
package daldanor.tef;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.Dao;
import daldanor.controller.BaseIO;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.dispositivos.DaldanorInfoTEF;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Operacao;
import daldanor.entidades.Venda;
import daldanor.pdv.PdvDaldanor;
import daldanor.persistence.ConnectionFactory;
import daldanor.tela.Frame;
import daldanor.tela.Tela;
import daldanor.tela.swing.componentes.SwingTela;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.time.Duration;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Card payments through the SiTef TEF of the PDV's service settings, as the sale runs them: the TEF asks on
 * the sale screen and the operator types the card data.
 */
public class DaldanorTefServiceTest {

	/**
	 * Stays null when a screen was already current at setup, so fechaTef disposes only frames this
	 * class created.
	 */
	private static SwingTela tela;

	@BeforeAll
	static void iniciaTef() throws Exception {
		BancoTeste.pdv();
		// The row is written before iniciaTef is called, and fechaTef deletes it again by the same
		// id 90.
		cad("insert into configservico (id, tipoServico, ativo, lojaId, jsonConfigs) values (90, 11, 1, 1, ?)",
				"{\"hostName\":\"localhost\",\"codigoEmpresa\":\"00000000\",\"principal\":true}");
		// A screen left current by another test is reused; only otherwise is the standard layout
		// read from the classpath as UTF-8 and built.
		if (Tela.get() == null) {
			new SwingEstiloHelper();
			tela = new SwingTela(new String(DaldanorTefServiceTest.class.getResourceAsStream("/tela/telaPadrao.json").readAllBytes(), StandardCharsets.UTF_8));
		}
		DaldanorTefService.getInstance().iniciaTef();
	}

	@AfterAll
	static void fechaTef() throws Exception {
		// Teardown runs setup in reverse: the TEF is closed before its settings row is removed.
		DaldanorTefService.getInstance().fechaTef();
		cad("delete from configservico where id = 90");
		if (tela != null) {
			for (Frame frame : tela.getTelasCriadas()) {
				// Each frame is disposed on the Swing event thread, and invokeAndWait blocks until
				// that is done.
				SwingUtilities.invokeAndWait(((JFrame) frame.getComponenteVisual())::dispose);
			}
		}
	}

	/**
	 * Opens its own connection to dados/pdvCad.db under the folder BancoTeste.inicia() returns and
	 * binds the arguments in order to the 1-based placeholders. It runs one update, and
	 * try-with-resources closes the statement and connection even when the update throws.
	 */
	private static void cad(String sql, Object... parametros) throws Exception {
		try (DaldanorConnection conn = ConnectionFactory.createConnection(BancoTeste.inicia().resolve("dados/pdvCad.db").toString());
				PreparedStatement st = conn.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < parametros.length; i++) {
				st.setObject(i + 1, parametros[i]);
			}
			st.executeUpdate();
		}
	}

	/** The operator answers each prompt once the display shows it, as typed lines ended by Enter. */
	private static void operadorResponde(String... perguntasRespostas) {
		// Arguments are prompt/answer pairs and must come in an even count. With ("numero do
		// cartao", card, "vencimento", "1230"), the thread waits until the display message
		// contains numero do cartao and types the card, then waits for vencimento and types 1230.
		// String.valueOf turns a null message into the text null, so polling goes on instead of
		// throwing.
		Thread operador = new Thread(() -> {
			for (int i = 0; i < perguntasRespostas.length; i += 2) {
				while (!String.valueOf(BaseIO.getInstance().getMensagem()).contains(perguntasRespostas[i])) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
				}
				PdvDaldanor.get().getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, perguntasRespostas[i + 1], true);
			}
		});
		// As a daemon the thread cannot keep the JVM alive when a prompt it waits for is never
		// shown.
		operador.setDaemon(true);
		operador.start();
	}

	private static DaldanorInfoTEF pagaComCartao(double valor, String cartao) throws Exception {
		Venda venda = BancoTeste.venda(valor);
		FinalizadoraValor credito = new FinalizadoraValor();
		credito.setFinalizadora(Dao.getDao(FinalizadoraDao.class).findKey(3));
		credito.setVenda(venda);
		credito.setValor(valor);
		Dao.getDaoMov(FinalizadoraValorDao.class).insert(credito);
		venda.getFinalizadoras().add(credito);
		// The operator starts before the transaction, so each answer can be typed as soon as its
		// prompt shows; every card gets the same three answers.
		operadorResponde("numero do cartao", cartao, "vencimento", "1230", "parcelas", "1");
		// The call runs on another thread and is abandoned after 60 seconds, so an unanswered
		// prompt fails the test instead of hanging it.
		DaldanorInfoTEF info = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> DaldanorTefService.getInstance().executaTransacao(credito));
		// Only an approved payment is confirmed, and that confirmation must succeed; a denied one
		// is returned as it is.
		if (info.isPago()) {
			assertTrue(DaldanorTefService.getInstance().confirmaPendencias(venda));
		}
		return info;
	}

	@Test
	public void cartaoComLimiteAprovaEDevolveOsComprovantes() throws Exception {
		// digits 7 to 10 of the card give its limit: R$ 1111
		DaldanorInfoTEF info = pagaComCartao(50, "4111111111111111");
		assertNull(info.getErro());
		assertTrue(info.isPago());
		assertEquals(50.0, info.getValor());
		assertEquals("VISA", info.getBandeira());
		assertEquals("411111", info.getBin());
		// Only the NSU's length is pinned, not its digits.
		assertEquals(6, info.getNsu().length());
		assertTrue(info.getVia1().contains("VIA CLIENTE") && info.getVia1().contains("VALOR: R$ 50,00"), info.getVia1());
		assertTrue(info.getVia2().contains("VIA ESTABELECIMENTO"), info.getVia2());
	}

	@Test
	public void cartaoSemLimiteENegadoComOMotivo() throws Exception {
		// By the rule above, digits 7 to 10 here are 0000, a limit of R$ 0, so R$ 30 must be
		// denied.
		DaldanorInfoTEF info = pagaComCartao(30, "4000000000000002");
		assertFalse(info.isPago());
		assertFalse(info.isCancelado());
		assertTrue(info.getErro().contains("TRANSACAO NEGADA - LIMITE INSUFICIENTE"), info.getErro());
	}
}
