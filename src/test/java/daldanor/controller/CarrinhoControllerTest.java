/*
 * Each test drives CarrinhoController from two threads. The test thread queues keys and runs one
 * loop turn through passo, while the thread started by operador polls the display message and
 * queues each answer once its prompt appears, which answers prompts that block inside that turn.
 * Setup runs once per class: the sale screen, a printer that writes to a temporary file read and
 * emptied by impresso, the fiscal server with the PDV's SAT registered against it, and a PDV
 * server address where nothing listens. Before each test the queue is cleared, operator 1 is
 * active and no sale is open; tests that add catalogue rows or settings remove them in a finally.
 */
package daldanor.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.BancoTeste;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.tuples.Tuple2;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.LiberacaoDao;
import daldanor.daos.PdvValorDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemDao;
import daldanor.daos.UsuarioDao;
import daldanor.dispositivos.Dispositivo;
import daldanor.dispositivos.biometria.DaldanorBiometriaControlID;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.PdvValor;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.Tecla;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemElemento;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.persistence.ConnectionFactory;
import daldanor.service.ConfigService;
import daldanor.service.SetorImpressaoService;
import daldanor.stubs.fiscal.ServidorFiscal;
import daldanor.tela.DlgListaSelecao;
import daldanor.tela.Tela;
import daldanor.tela.swing.componentes.SwingGridMercadoria;
import daldanor.tela.swing.componentes.SwingMenuCategoriaMercadoria;
import daldanor.tela.swing.componentes.SwingTela;
import daldanor.tela.swing.componentes.SwingTexto;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The sale jobs as the program runs them: what the operator types goes on the input queue and each
 * step is one turn of the PDV's main loop (PdvDaldanor.leProcessaPacote), on the sale screen of the
 * default layout, with the test catalogue.
 */
public class CarrinhoControllerTest {

	/**
	 * The one controller that every loop turn is given; it is set up once and keeps the sale
	 * between steps of a test.
	 */
	private static CarrinhoController carrinho;
	/**
	 * PdvDaldanor's private leProcessaPacote, reached by reflection; each invocation is one turn
	 * of the main loop.
	 */
	private static Method voltaDoLaco;
	/**
	 * Temporary file that the generic printer writes to; impresso reads it and empties it.
	 */
	private static Path impressora;
	/**
	 * The printer the PDV had before these tests, put back by devolveImpressora.
	 */
	private static DispositivoImpressao impressoraAnterior;
	/**
	 * The answering thread of the current test, or null; a new call to operador interrupts the
	 * previous one first.
	 */
	private Thread operador;

	@BeforeAll
	static void abreTelaDeVenda() throws Exception {
		// The catalogue and PDV 1 must exist before the screen and devices, which read them.
		BancoTeste.pdv();
		// The screen is created once per JVM, so another test class may already have built it.
		if (Tela.get() == null) {
			new SwingEstiloHelper();
			new SwingTela(new String(CarrinhoControllerTest.class.getResourceAsStream("/tela/telaPadrao.json").readAllBytes(), StandardCharsets.UTF_8));
		}
		carrinho = BaseController.getCarrinhoController();
		// The controllers draw on the screen that Tela.get returns, the one the tests read back
		// through tela.
		carrinho.tela = Tela.get();
		BaseController.operacoesController.tela = Tela.get();
		impressora = Files.createTempFile("impressora", ".prn");
		PdvDispositivo dispositivo = new PdvDispositivo();
		dispositivo.setTipo(PdvDispositivoTipo.IMPRESSORA);
		dispositivo.setModeloImpressao(PdvDispositivoImpressao.GENERIC);
		dispositivo.setPorta(impressora.toString());
		impressoraAnterior = PdvDaldanor.get().getDispositivoImpressao();
		// criaDispositivo returns a generic device built from the entity; with the GENERIC model
		// and a file as port it is used here as the DispositivoImpressao.
		PdvDaldanor.get().setDispositivoImpressao((DispositivoImpressao) PdvFabrica.getInstance().criaDispositivo(dispositivo));
		// Must come after the new printer is set, so the rebuilt Impressoes takes it.
		novasImpressoes();
		// o S@T no servidor fiscal desta máquina, iniciado como o PdvDaldanor inicia os dispositivos
		System.setProperty("fiscal.portaSat", String.valueOf(portaLivre()));
		// Ports come from portaLivre: free when asked, but not held afterwards.
		System.setProperty("fiscal.portaNfce", String.valueOf(portaLivre()));
		System.setProperty("fiscal.dados", Files.createTempDirectory("fiscal").toString());
		ServidorFiscal.main(new String[0]);
		// The same private method PdvDaldanor uses to register the devices it creates.
		Method registra = PdvDaldanor.class.getDeclaredMethod("registraDispositivo", PdvDispositivo.class, Dispositivo.class);
		registra.setAccessible(true);
		// Only the SAT devices of the catalogue's PDV are registered, each pointed at the fiscal
		// server's SAT port read back from the property set above.
		for (PdvDispositivo d : PdvDaldanor.get().getPdv().getDispositivos()) {
			if (d.getTipo() == PdvDispositivoTipo.SAT) {
				d.setPortaRede(Integer.getInteger("fiscal.portaSat"));
				registra.invoke(PdvDaldanor.get(), d, PdvFabrica.getInstance().criaDispositivo(d));
			}
		}
		// o servidor do PDV fora do ar
		Properties config = new Properties();
		config.setProperty(PdvDaldanor.ConfigLocal.CODIGO_LOJA, "1");
		config.setProperty(PdvDaldanor.ConfigLocal.CODIGO_PDV, "1");
		// A free port where nothing listens, so every call to the PDV server fails and the PDV
		// works without it.
		config.setProperty(PdvDaldanor.ConfigLocal.SERVIDOR, "http://localhost:" + portaLivre());
		PdvFabrica.getInstance().atualizaConfigLocal(config);
		// The connection is made again so the server address set just above is used.
		PdvFabrica.getInstance().criarConexao();
		voltaDoLaco = PdvDaldanor.class.getDeclaredMethod("leProcessaPacote", CarrinhoController.class);
		voltaDoLaco.setAccessible(true);
	}

	/** The printouts go to the printer of other tests again. */
	@AfterAll
	static void devolveImpressora() throws Exception {
		// Other test classes find the printer they had before this class started.
		PdvDaldanor.get().setDispositivoImpressao(impressoraAnterior);
		novasImpressoes();
	}

	/** Impressoes takes the PDV's printer when first used: it is made again for the printer of these tests. */
	private static void novasImpressoes() throws Exception {
		// Impressoes keeps its instance in a private static field; setting it to null makes the
		// next use build a new one with the current printer.
		Field instancia = Impressoes.class.getDeclaredField("instance");
		instancia.setAccessible(true);
		instancia.set(null, null);
	}

	/**
	 * Binding port 0 lets the system pick a free port; the socket is closed before returning, so
	 * the port is free but nothing keeps it.
	 */
	private static int portaLivre() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Each job starts with the cash register open by the operator 1 and no sale. */
	@BeforeEach
	void caixaAbertoSemVenda() {
		// Keys left by a test that failed halfway would otherwise be read by the next one.
		PdvDaldanor.get().getEntradaDado().limpaFilaDados();
		// Operator 1 is the default; tests that need the supervisor's permissions set user 2 in
		// their first line.
		PdvDaldanor.get().getPdvLocal().setOperadorAtivo(Dao.getDao(UsuarioDao.class).findKey(1));
		// Drops any sale left open, so each test starts its own.
		carrinho.limpaCamposVendaAtual();
	}

	@AfterEach
	void operadorSai() {
		// The thread returns when interrupted in one of its sleeps; being a daemon it also never
		// keeps the JVM alive.
		if (operador != null) {
			operador.interrupt();
		}
	}

	// ---------------------------------------------------------------- input

	/** What the keyboard sends: each key of a text then Enter; a Tecla alone; a Dado as it is. */
	private static List<EntradaDado.Dado> entrada(Object... teclas) {
		List<EntradaDado.Dado> dados = new ArrayList<>();
		for (Object t : teclas) {
			// Dados pass through unchanged, for buttons, the reader and the F1 key.
			if (t instanceof EntradaDado.Dado) {
				dados.add((EntradaDado.Dado) t);
			} else if (t instanceof Tecla) {
				// ESC is sent with the ESC operation, which the prompts treat as giving up; any
				// other key is a plain key press.
				dados.add(dado(DispositivoEntrada.TECLADO, t == Tecla.ESC ? Operacao.ESC : Operacao.TECLA, t));
			} else {
				// Any other object is typed through its toString, one key per character and then
				// Enter; for example "15000" gives five keys and Enter, and "" gives only Enter,
				// an empty answer.
				for (char c : t.toString().toCharArray()) {
					dados.add(dado(DispositivoEntrada.TECLADO, Operacao.TECLA, Tecla.fromDescricao(String.valueOf(c))));
				}
				dados.add(dado(DispositivoEntrada.TECLADO, Operacao.ENTRA, Tecla.ENTRA));
			}
		}
		return dados;
	}

	private static EntradaDado.Dado dado(DispositivoEntrada dispositivo, Operacao operacao, Object valor) {
		EntradaDado.Dado dado = new EntradaDado.Dado();
		dado.dispositivo = dispositivo;
		dado.operacao = operacao;
		dado.valor = valor;
		return dado;
	}

	/** A button of the layout: its operation, with no value. */
	private static EntradaDado.Dado botao(Operacao operacao) {
		// With no value the loop acts on the operation alone, as when a button of the layout is
		// pressed.
		return dado(DispositivoEntrada.TECLADO, operacao, null);
	}

	/** The barcode reader: the code read, as one whole entry. */
	private static EntradaDado.Dado leitor(String codigo) {
		// The reader sends the whole code as one ENTRA entry, with no keys and no Enter.
		return dado(DispositivoEntrada.LEITOR, Operacao.ENTRA, codigo);
	}

	/** The F1 key, with its value as the keyboard sends it. */
	private static EntradaDado.Dado funcao() {
		return dado(DispositivoEntrada.TECLADO, Operacao.FUNCAO, "funcao");
	}

	/** An option of the list shown, typed by its code once the list is open. */
	private static Object opcao(String texto) {
		// The option's code is found only when toString runs, that is when entrada types the
		// answer in the operador thread after its prompt is shown, so the list is read once it is
		// open.
		return new Object() {
			@Override
			public String toString() {
				try {
					// The list's options are a private field of the dialog, read by reflection.
					Field lista = DlgListaSelecao.class.getDeclaredField("lista");
					lista.setAccessible(true);
					// Polls every 20 ms until the open dialog is a selection list; with no list
					// this blocks the answering thread, not the test.
					while (!(Tela.get().getDialogoAberto() instanceof DlgListaSelecao)) {
						Thread.sleep(20);
					}
					for (Tuple2<Integer, String> o : (List<Tuple2<Integer, String>>) lista.get(Tela.get().getDialogoAberto())) {
						if (o.b.equals(texto)) {
							// Tuple2 holds the option's code in a and its text in b; the code is
							// returned as the text to type.
							return o.a.toString();
						}
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				// An option text not in the list fails the answer instead of typing something
				// else.
				throw new IllegalStateException("sem a opção " + texto);
			}
		};
	}

	/** The operator answers each prompt (a part of the display's message) once it is shown; a Duration answer is a pause. */
	private void operador(Object... mensagensERespostas) {
		// a previous step's prompt, still shown, is not this step's
		operadorSai();
		// Clears the display message, so a prompt still shown from the last step cannot match this
		// step's first prompt.
		BaseIO.getInstance().setMensagem(null);
		operador = new Thread(() -> {
			// Arguments come in pairs: a part of the prompt, then its answer.
			for (int i = 0; i < mensagensERespostas.length; i += 2) {
				// String.valueOf turns a null message into "null", so the wait just goes on until
				// a prompt is shown.
				while (!String.valueOf(BaseIO.getInstance().getMensagem()).contains(mensagensERespostas[i].toString())) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
				}
				// A Duration answer only waits, for example for a capture to time out; the next
				// pair then waits for its own prompt, which may be the same text shown again.
				if (mensagensERespostas[i + 1] instanceof Duration) {
					try {
						Thread.sleep(((Duration) mensagensERespostas[i + 1]).toMillis());
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
				// Answers go on the queue only after the prompt appears, so the prompt reads them
				// and no earlier step does.
				for (EntradaDado.Dado d : entrada(mensagensERespostas[i + 1])) {
					PdvDaldanor.get().getEntradaDado().insereDado(d);
				}
			}
		});
		operador.setDaemon(true);
		operador.start();
	}

	/** One turn of the main loop, reading what the operator typed. */
	private static void passo(Object... teclas) {
		// Keys are queued before the turn, so the turn reads them first; passo() with no keys runs
		// a turn on what is already queued.
		for (EntradaDado.Dado d : entrada(teclas)) {
			PdvDaldanor.get().getEntradaDado().insereDado(d);
		}
		// The turn runs in another thread under a 20-second limit; the failure message shows the
		// display message, usually a prompt nobody answered.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
			try {
				voltaDoLaco.invoke(PdvDaldanor.get(), carrinho);
			} catch (InvocationTargetException e) {
				// Unwraps the reflection wrapper, so the test fails with the controller's own
				// exception.
				throw e.getCause();
			}
		}, () -> "na mensagem: " + BaseIO.getInstance().getMensagem());
	}

	/** What the sale screen shows in the text component, once the screen's thread has drawn it. */
	private static String tela(String componente) throws Exception {
		// Waits until the Swing thread has run every event queued before it, so the label holds
		// what the last step drew.
		SwingUtilities.invokeAndWait(() -> { });
		return ((SwingTexto) Tela.get().getComponente(componente)).getLabel().getText();
	}

	private static String impresso() throws Exception {
		String texto = new String(Files.readAllBytes(impressora), StandardCharsets.ISO_8859_1);
		// Emptying the file leaves the next call only what was printed after this one.
		Files.write(impressora, new byte[0]);
		return texto;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void aberturaDeCaixaPeloOperadorComOFundoDeTroco() throws Exception {
		// A closed cash register with no operator, so the Enter of the step starts the opening and
		// its prompts.
		PdvDaldanor.get().getPdvLocal().setOperadorAtivo(null);
		PdvDaldanor.get().defineStatus(PdvStatus.CAIXA_FECHADO);
		// Drops anything printed by earlier tests before the opening.
		impresso();
		// Amounts are typed in cents: 15000 is the fund of 150.00 asserted below.
		operador("Operador:", "1", "Senha operador", "", "abertura", "15000");

		passo(botao(Operacao.ENTRA));

		assertEquals(PdvStatus.CAIXA_ABERTO, PdvDaldanor.get().statusAtual());
		assertEquals("Operador", carrinho.operadorAtivo().getNome());
		// The newest ABERTURA value row, by highest id, which is the one this opening stored.
		PdvValor abertura = Dao.getDaoMov(PdvValorDao.class).firstResult("tipo = " + PdvValorTipo.ABERTURA.getCodigo() + " order by id desc");
		assertEquals(150.0, abertura.getValor());
		assertTrue(impresso().contains("ABERTURA"));
	}

	@Test
	public void fechamentoDeCaixaImprimeOResumoDesdeAAbertura() throws Exception {
		PdvDaldanor.get().getPdvLocal().setOperadorAtivo(null);
		PdvDaldanor.get().defineStatus(PdvStatus.CAIXA_FECHADO);
		// 15075 opens the cash with 150.75, the amount the closing summary has to print.
		operador("Operador:", "1", "Senha operador", "", "abertura", "15075");
		passo(botao(Operacao.ENTRA));
		impresso();

		// Option 1 of the function list, then 1 to confirm the cash closing.
		operador("Função", "1", "fechamento do caixa", Tecla.UM);
		passo(botao(Operacao.FUNCAO));

		assertEquals(PdvStatus.CAIXA_FECHADO, PdvDaldanor.get().statusAtual());
		String texto = impresso();
		assertTrue(texto.contains("FECHAMENTO DE CAIXA"), texto);
		assertTrue(texto.contains("150,75"), texto);
	}

	@Test
	public void abreOCaixaPelaSenhaDeQuemTemDigitalSemQueOLeitorCanceleOsPedidos() throws Exception {
		PdvDaldanor.get().getPdvLocal().setOperadorAtivo(null);
		PdvDaldanor.get().defineStatus(PdvStatus.CAIXA_FECHADO);
		// A biometric reader is placed in PdvDaldanor's private field, and user 1 gets a
		// fingerprint, so the password prompt also offers the fingerprint.
		Field biometria = PdvDaldanor.class.getDeclaredField("biometria");
		biometria.setAccessible(true);
		biometria.set(PdvDaldanor.get(), new DaldanorBiometriaControlID());
		cadastro("update usuario set biometria = cast('digital' as blob) where id = 1");
		try {
			// no finger on the reader: the password comes after its capture timed out, the amount after its cancel
			operador("Operador:", "1", "Senha operador ou digital", Duration.ofSeconds(4), "Senha operador ou digital", "",
					"abertura", Duration.ofSeconds(1), "abertura", "15000");

			passo(botao(Operacao.ENTRA));

			assertEquals(PdvStatus.CAIXA_ABERTO, PdvDaldanor.get().statusAtual());
			assertEquals(150.0, Dao.getDaoMov(PdvValorDao.class).firstResult("tipo = " + PdvValorTipo.ABERTURA.getCodigo() + " order by id desc").getValor());
		} finally {
			// Reader and fingerprint are removed even when the test fails, so later tests get the
			// plain password prompt.
			biometria.set(PdvDaldanor.get(), null);
			cadastro("update usuario set biometria = null where id = 1");
		}
	}

	@Test
	public void registraItemPeloCodigoPeloLeitorEComQuantidade() throws Exception {
		// A typed code followed by Enter registers one feijão at 7.49.
		passo("2002");
		passo(leitor("7891000100103"));
		// Three, the multiply operation and then the code: quantity 3 at 25.90 gives 77.70.
		passo(Tecla.TRES, dado(DispositivoEntrada.TECLADO, Operacao.VEZES, Tecla.VEZES), "17891000100100");

		Venda venda = carrinho.vendaAtual;
		assertEquals(3, venda.getItens().size());
		VendaItem feijao = venda.getItens().get(0);
		assertEquals("FEIJAO 1KG", feijao.getMercadoria().getDescricaoReduzida());
		assertEquals(7.49, feijao.getValorTotal());
		assertEquals(25.9, venda.getItens().get(1).getValorTotal());
		assertEquals(3.0, venda.getItens().get(2).getQtde());
		assertEquals(77.7, venda.getItens().get(2).getValorTotal());
		// 7.49 + 25.90 + 77.70 = 111.09.
		assertTrue(tela("total").contains("111,09"), tela("total"));
		assertEquals(3, ((SwingGridMercadoria) Tela.get().getComponente("itens")).getTable().getRowCount());
		assertEquals(PdvStatus.REGISTRANDO_ITEM, PdvDaldanor.get().statusAtual());
	}

	@Test
	public void pagaComCartaoEDinheiroComTrocoImprimeOTrocoNoCupom() throws Exception {
		// The supervisor is the operator for this sale.
		PdvDaldanor.get().getPdvLocal().setOperadorAtivo(Dao.getDao(UsuarioDao.class).findKey(2));
		passo("2002");
		impresso();
		// Option 3 is the credit card for 5.00 of the 7.49 feijão, leaving 2.49.
		operador("Finalizadoras", "3", "Cartão de crédito - Valor", "500");
		passo(botao(Operacao.REGISTRA_FINALIZADORA));
		// Cash of 5.00 against 2.49 leaves 2.51 change; Esc closes the change message once the
		// sale is finished.
		operador("Finalizadoras", "1", "Dinheiro - Valor", "500", "finalizar cupom", Tecla.UM, "TROCO", Tecla.ESC);
		passo(botao(Operacao.REGISTRA_FINALIZADORA));

		// o troco no próprio dinheiro sai como troco, não como vale
		String cupom = impresso();
		// Each payment line is 64 characters, the description padded with spaces and the amount
		// right-aligned: 8 + 52 + 4 here.
		assertTrue(cupom.contains("Dinheiro" + " ".repeat(52) + "5,00\n"), cupom);
		assertTrue(cupom.contains("Troco R$" + " ".repeat(52) + "2,51\n"), cupom);
		assertFalse(cupom.contains("VALE COMPRA"), cupom);
	}

	@Test
	public void cartaoEChequeComTrocoEmContraValeImprimemOCupomEOVale() throws Exception {
		PdvDaldanor.get().getPdvLocal().setOperadorAtivo(Dao.getDao(UsuarioDao.class).findKey(2));
		passo("2002");
		impresso();
		operador("Finalizadoras", "3", "Cartão de crédito - Valor", "500");
		passo(botao(Operacao.REGISTRA_FINALIZADORA));
		// A 10.00 cheque against the 2.49 left after the card's 5.00 gives 10.00 − 2.49 = 7.51 too
		// much.
		operador("Finalizadoras", "7", "Cheque - Valor", "1000", "finalizar cupom", Tecla.UM);
		passo(botao(Operacao.REGISTRA_FINALIZADORA));

		// o cartão não tem finalizadora de troco; o cheque sai líquido do vale de 7,51 dado de troco
		String cupom = impresso();
		// 17 + 43 + 4 and 6 + 54 + 4 characters: the same 64-column lines.
		assertTrue(cupom.contains("Cartao de credito" + " ".repeat(43) + "5,00\n"), cupom);
		assertTrue(cupom.contains("Cheque" + " ".repeat(54) + "2,49\n"), cupom);
		assertTrue(cupom.contains("COMPROVANTE VALE COMPRA") && cupom.contains("R$ 7,51"), cupom);
	}

	@Test
	public void pagaEmDinheiroComTrocoEncerraNoSatImprimindoOCupomECancelaNoSat() throws Exception {
		// no caixa do supervisor, para a venda fechada não entrar no resumo do dia do operador
		PdvDaldanor.get().getPdvLocal().setOperadorAtivo(Dao.getDao(UsuarioDao.class).findKey(2));
		// The rice at 25.90 opens the sale.
		passo("7891000100103");
		Venda venda = carrinho.vendaAtual;
		impresso();
		// 30.00 in cash for 25.90 gives 4.10 of change.
		operador("Finalizadoras", "1", "Dinheiro - Valor", "3000", "finalizar cupom", Tecla.UM, "TROCO", Tecla.ESC);
		passo(botao(Operacao.REGISTRA_FINALIZADORA));

		Venda fechada = Dao.getDaoMov(VendaDao.class).find(venda.getId());
		assertEquals(VendaSituacao.FECHADA, fechada.getSituacao());
		// The key comes from the fiscal server the PDV's SAT is registered against.
		assertTrue(fechada.getChaveCFe().startsWith("CFe"), fechada.getChaveCFe());
		FinalizadoraValor dinheiro = fechada.getFinalizadoras().get(0);
		assertEquals("Dinheiro", dinheiro.getFinalizadora().getDescricao());
		assertEquals(30.0, dinheiro.getValor());
		assertEquals(4.1, dinheiro.getValorTroco());
		String cupom = impresso();
		assertTrue(cupom.contains("ARROZ 5KG") && cupom.contains("25,90"), cupom);
		assertNull(carrinho.vendaAtual);
		assertEquals(PdvStatus.CAIXA_ABERTO, PdvDaldanor.get().statusAtual());
		// Once the sale is closed the screen's total no longer shows it.
		assertFalse(tela("total").contains("25,90"), tela("total"));

		// a venda já fechada se cancela no S@T, pelo supervisor, que tem a permissão
		operador("ultima venda finalizada", Tecla.UM);
		passo(botao(Operacao.CANCELA_VENDA));
		assertEquals(VendaSituacao.CANCELADA, Dao.getDaoMov(VendaDao.class).find(venda.getId()).getSituacao());
		assertTrue(impresso().contains("CANCELAMENTO"));
	}

	@Test
	public void cartaoNaoDaTrocoEItemNaoSeCancelaNoPagamento() throws Exception {
		passo("2002");
		Venda venda = carrinho.vendaAtual;
		// Card option 3 was chosen with the keys of the step; 10.00 is more than the 7.49 owed and
		// the card gives no change, so the value is refused.
		operador("Cartão de crédito - Valor", "1000", "Finalizadora não permite troco, valor máximo: 7,49", Tecla.ESC);
		passo(Tecla.TRES, botao(Operacao.REGISTRA_FINALIZADORA));
		assertTrue(venda.getFinalizadoras().isEmpty());
		assertEquals(PdvStatus.REGISTRANDO_FINALIZADORA, PdvDaldanor.get().statusAtual());

		// While paying, the item cancellation is refused and the item stays.
		operador("Operação não permitida: Cancela item", Tecla.ESC);
		passo(botao(Operacao.CANCELA_ITEM));
		assertFalse(venda.getItens().get(0).isCancelado());

		operador("Cartão de crédito - Valor", "500");
		passo(Tecla.TRES, botao(Operacao.REGISTRA_FINALIZADORA));
		assertEquals(5.0, Dao.getDaoMov(FinalizadoraValorDao.class).find(venda.getFinalizadoras().get(0).getId()).getValor());
		// 7.49 − 5.00 = 2.49.
		assertEquals(2.49, venda.getValorRestante());
	}

	@Test
	public void alteraAQuantidadeDeUmItemECancelaOutroComOSupervisor() throws Exception {
		passo("2002");
		passo("7891000100103");
		// Item 2, the rice, becomes quantity 2 with the supervisor's authorization: 2 × 25.90 =
		// 51.80.
		operador("Posição item", "2", "Autorizador:", "2", "Senha autorizador", "", "quantidade", "2");
		passo(botao(Operacao.ALTERA_QUANTIDADE_ITEM));
		// Cancelling item 1, the feijão, leaves only 51.80 in the sale.
		operador("Posição item", "1", "Autorizador:", "2", "Senha autorizador", "");
		passo(botao(Operacao.CANCELA_ITEM));

		Venda venda = carrinho.vendaAtual;
		assertEquals(51.8, venda.getValorLiquido());
		VendaItemDao itens = Dao.getDaoMov(VendaItemDao.class);
		assertTrue(itens.find(venda.getItens().get(0).getId()).isCancelado());
		assertEquals(2.0, itens.find(venda.getItens().get(1).getId()).getQtde());
		assertEquals(51.8, itens.find(venda.getItens().get(1).getId()).getValorTotal());
	}

	@Test
	public void descontoAcrescimoEAcertoDeValorNoItem() throws Exception {
		passo("7891000100103");
		VendaItem item = carrinho.vendaAtual.getItens().get(0);
		// A fixed discount of 2.50 on the 25.90 rice gives 23.40.
		operador("Posição item", "1", "Autorizador:", "2", "Senha autorizador", "", "Desconto em", Tecla.UM, "Desconto (R$)", "250");
		passo(botao(Operacao.DESCONTO_ITEM));
		assertEquals(23.4, item.getValorLiquido());
		// 10% over the gross 25.90 adds 2.59: 23.40 + 2.59 = 25.99.
		operador("Posição item", "1", "Acréscimo em", Tecla.DOIS, "Acréscimo (%)", "1000");
		passo(botao(Operacao.ACRESCIMO_ITEM));
		assertEquals(25.99, item.getValorLiquido());
		// Setting the value to 20.00 asks the operator to accept that the earlier discount and
		// addition are dropped, leaving 20.00 both gross and net.
		operador("Posição item", "1", "novo valor", "2000", "Autorizador:", "2", "Senha autorizador", "",
				"Desconto aplicado anteriormente removido", botao(Operacao.ENTRA), "Acréscimo aplicado anteriormente removido", botao(Operacao.ENTRA));
		passo(botao(Operacao.ACERTA_VALOR_ITEM));

		VendaItem gravado = Dao.getDaoMov(VendaItemDao.class).find(item.getId());
		assertEquals(20.0, gravado.getValorTotal());
		assertEquals(20.0, gravado.getValorLiquido());
		assertEquals(20.0, carrinho.vendaAtual.getValorLiquido());
	}

	@Test
	public void acertoDeValorRecusadoDeixaOItemEPesadoTemOPrecoDoCatalogo() throws Exception {
		// Two rice at 25.90 make the item 51.80.
		passo(Tecla.DOIS, dado(DispositivoEntrada.TECLADO, Operacao.VEZES, Tecla.VEZES), "7891000100103");
		VendaItem arroz = carrinho.vendaAtual.getItens().get(0);
		// A new value of 0 is refused with the net-value message; then Esc gives up at the next
		// authorizer prompt, leaving the item as it was.
		operador("Posição item", "1", "novo valor", "0", "Autorizador:", "2", "Senha autorizador", "",
				"Valor líquido do item deve ser maior que zero", Tecla.ESC, "Autorizador:", Tecla.ESC);
		passo(botao(Operacao.ACERTA_VALOR_ITEM));
		assertEquals(51.8, arroz.getValorTotal());
		assertEquals(51.8, carrinho.vendaAtual.getValorLiquido());

		// 0,500 kg de banana a 6,99 o quilo, depois 10 kg
		operador("Informe a quantidade", "0.5");
		passo("3003");
		VendaItem banana = carrinho.vendaAtual.getItens().get(1);
		assertEquals(3.5, banana.getValorTotal());
		assertEquals(6.99, banana.getValorUnitarioDisplay());
		// 10 kg × 6.99 = 69.90.
		operador("Posição item", "2", "Autorizador:", "2", "Senha autorizador", "", "quantidade", "10");
		passo(botao(Operacao.ALTERA_QUANTIDADE_ITEM));
		assertEquals(69.9, Dao.getDaoMov(VendaItemDao.class).find(banana.getId()).getValorTotal());
	}

	@Test
	public void etiquetaDePesoDeMercadoriaDeBalancaPorUnidadeDaAQuantidadeDaEtiqueta() throws Exception {
		// A scale merchandise sold by unit (balanca 1, fracionada 0) with its taxes and a 0.50
		// price in table 1 of store 1.
		cadastro("insert into mercadoria (id, tipo, codigo, codigoIntegracao, descricao, descricaoReduzida, ativo, unidadeMedidaId, origem, ncm, balanca, fracionada)"
				+ " values (9, 1, '9009', '9009', 'Pao frances un', 'PAO UN', 1, 1, 0, '19059090', 1, 0)");
		cadastro("insert into mercadoriatribicms (id, grupoFiscalId, mercadoriaId, cstIcms, aliqIcms) values (9, 1, 9, 40, 0)");
		cadastro("insert into mercadoriatribpc (id, grupoFiscalId, mercadoriaId, cstPis, aliqPisPerc, cstCofins, aliqCofinsPerc) values (9, 1, 9, 6, 0, 6, 0)");
		cadastro("insert into mercadoriapreco (id, tabelaPrecoId, lojaId, mercadoriaId, precoVenda, precoOferta) values (9, 1, 1, 9, 0.5, 0)");
		// Label type 1 is the setting under test; configura() in the finally deletes it again.
		configura("BAL_TIPO_ETIQUETA", "1");
		try {
			// a etiqueta de peso da mercadoria 09009 com 3 unidades
			passo(leitor("2090090000033"));

			VendaItem pao = carrinho.vendaAtual.getItens().get(0);
			assertEquals(3.0, pao.getQtde());
			// 3 units × 0.50 = 1.50.
			assertEquals(1.5, pao.getValorTotal());
		} finally {
			configura();
			// Child rows are deleted before the merchandise they point to.
			cadastro("delete from mercadoriapreco where id = 9");
			cadastro("delete from mercadoriatribpc where id = 9");
			cadastro("delete from mercadoriatribicms where id = 9");
			cadastro("delete from mercadoria where id = 9");
		}
	}

	@Test
	public void operacaoEscolhidaNaFuncaoPedeOQuePrecisa() throws Exception {
		passo("2002");
		passo("7891000100103");
		// The option is picked by its text in the function list, with no fixed code in the test.
		operador("Função", opcao("Altera quantidade do item"), "Posição item", "2", "Autorizador:", "2", "Senha autorizador", "", "quantidade", "3");
		passo(funcao());

		assertEquals(3.0, carrinho.vendaAtual.getItens().get(1).getQtde());
		// 7.49 + 3 × 25.90 = 85.19.
		assertEquals(85.19, carrinho.vendaAtual.getValorLiquido());
	}

	@Test
	public void valorAcertadoFicaComOsItensSeguintesOPagamentoEOCupom() throws Exception {
		// The supervisor operates, so the value change asks no authorizer.
		PdvDaldanor.get().getPdvLocal().setOperadorAtivo(Dao.getDao(UsuarioDao.class).findKey(2));
		passo("7891000100103");
		passo("2002");
		Venda venda = carrinho.vendaAtual;
		// The feijão, item 2, is set to 7.00.
		operador("Posição item", "2", "novo valor", "700");
		passo(botao(Operacao.ACERTA_VALOR_ITEM));
		passo("7891000100103");
		// 25.90 + 7.00 + 25.90 = 58.80, so the later rice keeps its own price.
		assertEquals(58.8, venda.getValorLiquido());
		impresso();
		// 60.00 in cash against 58.80 leaves 1.20 of change.
		operador("Finalizadoras", "1", "Dinheiro - Valor", "6000", "finalizar cupom", Tecla.UM, "TROCO", Tecla.ESC);
		passo(botao(Operacao.REGISTRA_FINALIZADORA));

		assertEquals(7.0, Dao.getDaoMov(VendaItemDao.class).find(venda.getItens().get(1).getId()).getValorTotal());
		assertEquals(1.2, Dao.getDaoMov(VendaDao.class).find(venda.getId()).getFinalizadoras().get(0).getValorTroco());
		String cupom = impresso();
		// The set item is printed with 7.00 as both unit value and total.
		assertTrue(cupom.contains("7,00 7,00"), cupom);
	}

	@Test
	public void descontoEAcrescimoNoTotalDaVenda() throws Exception {
		passo("7891000100103");
		passo("2002");
		// 25.90 + 7.49 = 33.39.
		Venda venda = carrinho.vendaAtual;
		// 20% passa do limite de 10% do grupo do supervisor, e o operador não libera
		operador("Autorizador:", "2", "Senha autorizador", "", "Desconto em", Tecla.DOIS, "Desconto (%)", "2000",
				"Desconto maior que o permitido", Tecla.ESC, "Autorizador:", Tecla.ESC);
		passo(botao(Operacao.DESCONTO_TOTAL));
		// The refused 20% leaves the total as it was.
		assertEquals(33.39, venda.getValorLiquido());
		operador("Autorizador:", "2", "Senha autorizador", "", "Desconto em", Tecla.DOIS, "Desconto (%)", "500");
		passo(botao(Operacao.DESCONTO_TOTAL));
		// 5% de 33,39
		assertEquals(31.72, venda.getValorLiquido());
		// A fixed addition of 1.00: 31.72 + 1.00 = 32.72.
		operador("Autorizador:", "2", "Senha autorizador", "", "Acréscimo em", Tecla.UM, "Acréscimo (R$)", "100");
		passo(botao(Operacao.ACRESCIMO_TOTAL));

		assertEquals(32.72, venda.getValorLiquido());
		assertTrue(tela("total").contains("32,72"), tela("total"));
		assertEquals(32.72, Dao.getDaoMov(VendaDao.class).find(venda.getId()).getValorLiquido());
	}

	@Test
	public void cancelaAVendaPeloAutorizadorCujoGrupoTemAOperacao() throws Exception {
		passo("2002");
		Venda venda = carrinho.vendaAtual;
		// The sale's COO, which after the cancellation must sit in cooCancelado while coo turns 0.
		int coo = venda.getCoo();
		// o operador não pode cancelar a venda: o supervisor pode
		operador("Cancela venda atual", Tecla.UM, "Autorizador:", "1", "Senha autorizador", "", "Autorizador sem permissão para: Cancela venda", Tecla.ESC,
				"Autorizador:", "2", "Senha autorizador", "");
		passo(botao(Operacao.CANCELA_VENDA));

		Venda cancelada = Dao.getDaoMov(VendaDao.class).find(venda.getId());
		assertEquals(VendaSituacao.CANCELADA, cancelada.getSituacao());
		assertEquals(coo, cancelada.getCooCancelado());
		assertEquals(0, cancelada.getCoo());
		// The authorization is stored by the sale's id and the operation's code, with the
		// supervisor as the one who granted it.
		Liberacao liberacao = Dao.getDaoMov(LiberacaoDao.class).firstResult("referenciaId = " + venda.getId() + " and tipo = " + Operacao.CANCELA_VENDA.getCodigo());
		assertEquals("Supervisor", liberacao.getLiberador().getNome());
		assertNull(carrinho.vendaAtual);
		assertEquals(PdvStatus.CAIXA_ABERTO, PdvDaldanor.get().statusAtual());
	}

	@Test
	public void identificaOClienteDaVendaRecusandoOCpfInvalido() throws Exception {
		passo("2002");
		// The first CPF is refused as invalid and Enter closes the message; the second is accepted
		// and stored on the sale.
		operador("Nota do Estado", "12345678900", "Dado inválido", botao(Operacao.ENTRA), "Nota do Estado", "52998224725");
		passo(botao(Operacao.INDENTIFICA_CLIENTE));

		assertEquals("52998224725", Dao.getDaoMov(VendaDao.class).find(carrinho.vendaAtual.getId()).getCpfCnpj());
	}

	@Test
	public void codigoVazioOuNaoCadastradoERecusadoSemDeixarVendaAberta() throws Exception {
		// The COO the next sale would get, checked at the end to show the refused codes opened no
		// sale.
		int coo = PdvDaldanor.get().getProximoCoo();
		PdvDaldanor.get().setCooAnterior();
		// An empty code after the register-item button is refused.
		operador("Informe o código da mercadoria", "", "Mercadoria não cadastrada", Tecla.ESC);
		passo(botao(Operacao.REGISTRA_ITEM));
		operador("Mercadoria não cadastrada: 999", Tecla.ESC);
		passo("999");

		assertNull(carrinho.vendaAtual);
		assertEquals(PdvStatus.CAIXA_ABERTO, PdvDaldanor.get().statusAtual());
		assertEquals(coo, PdvDaldanor.get().getProximoCoo());
		PdvDaldanor.get().setCooAnterior();
	}

	@Test
	public void valorMaximoDoItemEDaVendaENumeroMaximoDeItens() throws Exception {
		// Item value 30, sale value 55, three items at most.
		configura("GER_VALOR_MAXIMO_ITEM", "30", "GER_VALOR_MAXIMO_CUPOM", "55", "GER_LIMITE_ITENS", "3");
		try {
			// 2 x 25,90: o operador não tem a liberação e desiste dela
			operador("Valor máximo permitido para o item atingido", Tecla.ESC, "Autorizador:", Tecla.ESC);
			// 2 × 25.90 = 51.80 goes over 30; the operator lacks the authorization and gives up,
			// so no sale is opened.
			passo(Tecla.DOIS, dado(DispositivoEntrada.TECLADO, Operacao.VEZES, Tecla.VEZES), "7891000100103");
			assertNull(carrinho.vendaAtual);

			passo("7891000100103");
			passo("2002");
			// 25,90 a mais passa dos 55 da venda: o supervisor libera
			operador("Valor máximo da venda atingido", Tecla.ESC, "Autorizador:", "2", "Senha autorizador", "");
			// 25.90 + 7.49 + 25.90 = 59.29, over 55 only with the supervisor's authorization.
			passo("7891000100103");
			assertEquals(59.29, carrinho.vendaAtual.getValorLiquido());

			operador("Número máximo de itens atingido: 3", Tecla.ESC);
			// A fourth item is refused, leaving three.
			passo("2002");
			assertEquals(3, carrinho.vendaAtual.getItens().size());
		} finally {
			// Deletes the settings of this test and loads the settings again.
			configura();
		}
	}

	@Test
	public void bloqueiaATelaAteASenhaDoOperador() throws Exception {
		// o que se lê na pausa não vende; a senha errada e o autorizador recusado deixam a tela bloqueada
		operador("Em Pausa", "7891000100103", "Em Pausa", Tecla.ESC, "Senha operador", "9", "Senha inválida", Tecla.ESC,
				"Autorizador:", Tecla.ESC, "Em Pausa", Tecla.ESC, "Senha operador", "");
		passo(botao(Operacao.BLOQUEIA_TELA));

		// The thread ends only after every prompt of its script was shown and answered; a prompt
		// never shown would keep it polling.
		operador.join(1000);
		assertFalse(operador.isAlive());
		assertNull(carrinho.vendaAtual);
		assertEquals(PdvStatus.CAIXA_ABERTO, PdvDaldanor.get().statusAtual());
	}

	@Test
	public void reimprimeERecuperaAUltimaVendaFinalizada() throws Exception {
		// The supervisor operates, so the reprint is authorized by user 2, as asserted below.
		PdvDaldanor.get().getPdvLocal().setOperadorAtivo(Dao.getDao(UsuarioDao.class).findKey(2));
		passo("7891000100103");
		Venda venda = carrinho.vendaAtual;
		operador("Finalizadoras", "1", "Dinheiro - Valor", "3000", "finalizar cupom", Tecla.UM, "TROCO", Tecla.ESC);
		passo(botao(Operacao.REGISTRA_FINALIZADORA));
		impresso();

		operador("ultima venda finalizada", Tecla.UM);
		passo(botao(Operacao.REIMPRIME_CUPOM));
		assertTrue(impresso().contains("ARROZ 5KG"));
		assertEquals(2, Dao.getDaoMov(LiberacaoDao.class).firstResult("referenciaId = " + venda.getId() + " and tipo = " + Operacao.REIMPRIME_CUPOM.getCodigo()).getLiberador().getCodigo());

		operador("ultima venda finalizada", Tecla.UM);
		// Recovering copies the finished sale into a new open sale with its own id, while the old
		// one stays FECHADA.
		passo(botao(Operacao.RECUPERA_CUPOM));
		Venda nova = carrinho.vendaAtual;
		assertTrue(nova.getId() != venda.getId());
		assertEquals(25.9, Dao.getDaoMov(VendaItemDao.class).find(nova.getItens().get(0).getId()).getValorTotal());
		assertEquals(25.9, nova.getValorLiquido());
		assertEquals(VendaSituacao.FECHADA, Dao.getDaoMov(VendaDao.class).find(venda.getId()).getSituacao());
	}

	@Test
	public void trocaOVendedorEATabelaDePrecoDaVenda() throws Exception {
		PdvDaldanor.get().getPdvLocal().setOperadorAtivo(Dao.getDao(UsuarioDao.class).findKey(2));
		passo("7891000100103");
		Venda venda = carrinho.vendaAtual;
		// o supervisor não vende
		operador("Código do vendedor", "2", "Vendedor não encontrado: 2", Tecla.ESC, "Código do vendedor", "1");
		passo(botao(Operacao.TROCA_VENDEDOR_VENDA));
		assertEquals("Operador", Dao.getDaoMov(VendaDao.class).find(venda.getId()).getVendedor().getNome());

		operador("Tabela de preço", "2");
		// Table 2 prices only what is registered afterwards: 25.90 + 24.50 = 50.40.
		passo(botao(Operacao.TROCA_TABELA_PRECO));
		passo("7891000100103");
		assertEquals(24.5, venda.getItens().get(1).getValorTotal());
		assertEquals(50.4, venda.getValorLiquido());
		assertEquals("Troca tabela de preço de: 1 para: 2", Dao.getDaoMov(LiberacaoDao.class).firstResult("tipo = " + Operacao.TROCA_TABELA_PRECO.getCodigo() + " order by id desc").getComplemento());
	}

	@Test
	public void tabelaDePrecoDoClienteDoCrmMantemODescontoDadoNoItem() throws Exception {
		passo("7891000100103");
		VendaItem item = carrinho.vendaAtual.getItens().get(0);
		operador("Posição item", "1", "Autorizador:", "2", "Senha autorizador", "", "Desconto em", Tecla.UM, "Desconto (R$)", "250");
		passo(botao(Operacao.DESCONTO_ITEM));

		// o CRM identifica o cliente com a tabela 2: 24,50 menos os 2,50 de desconto
		PdvDaldanor.get().getPdvLocal().setCtxTabelaPrecoId(2);
		try {
			passo(botao(Operacao.INDENTIFICA_CLIENTE_CRM));
		} finally {
			PdvDaldanor.get().getPdvLocal().setCtxTabelaPrecoId(0);
		}

		assertEquals(24.5, item.getValorTotal());
		// 24.50 − 2.50 = 22.00, the 2.50 discount kept after the price change.
		assertEquals(22.0, item.getValorLiquido());
	}

	private static void cadastro(String sql) throws Exception {
		// Writes straight to the catalogue file with its own connection; settings only take effect
		// after configura loads them again.
		try (DaldanorConnection conn = ConnectionFactory.createConnection(BancoTeste.inicia().resolve("dados/pdvCad.db").toString());
				Statement st = conn.getConnection().createStatement()) {
			st.executeUpdate(sql);
		}
	}

	@Test
	public void vendeDoMenuACategoriaComElementoComAsOpcoesEscolhidas() throws Exception {
		// The first button of the category menu is expected to be the dish with elements.
		JButton prato = (JButton) ((SwingMenuCategoriaMercadoria) Tela.get().getComponente("categorias")).getComponenteVisual().getComponent(0);
		assertTrue(prato.getText().contains("Prato feito"), prato.getText());
		// o feijão entre as opções do elemento, e o ovo marcado (*) entre os complementos
		operador("Prato feito", "2", "Complementos de Prato feito", Tecla.VEZES, "Complementos de Prato feito", "");
		// The click is made on the Swing thread; passo() then runs the turn that reads what the
		// click queued.
		SwingUtilities.invokeAndWait(prato::doClick);
		passo();

		Venda venda = carrinho.vendaAtual;
		VendaItem feijao = Dao.getDaoMov(VendaItemDao.class).find(venda.getItens().get(0).getId());
		assertEquals(11.5, feijao.getValorTotal());
		assertEquals(1, feijao.getElementoPrincipalId());
		List<VendaItemElemento> elementos = SetorImpressaoService.getVendaItemElementos(venda);
		// Three elements of the dish, the third being the ticked egg.
		assertEquals(3, elementos.size());
		assertEquals("Ovo", elementos.get(2).getElemento().getDescricao());
		assertTrue(tela("total").contains("11,50"), tela("total"));
	}

	/** Settings of the PDV (name, value, ...) added to the catalogue's and read again as at start; none removes them. */
	private static void configura(String... nomesEValores) throws Exception {
		try (DaldanorConnection conn = ConnectionFactory.createConnection(BancoTeste.inicia().resolve("dados/pdvCad.db").toString());
				Statement st = conn.getConnection().createStatement()) {
			// Settings from an earlier call are deleted first, so each call replaces them and
			// configura() with no pairs leaves none.
			st.executeUpdate("delete from configs where id >= 900");
			for (int i = 0; i < nomesEValores.length; i += 2) {
				try (PreparedStatement ps = conn.getConnection().prepareStatement("insert into configs (id, config, valor) values (?, ?, ?)")) {
					// Ids 900, 902, 904... by pair; for example the third pair of
					// valorMaximoDoItem gets id 904.
					ps.setInt(1, 900 + i);
					ps.setString(2, nomesEValores[i]);
					ps.setString(3, nomesEValores[i + 1]);
					ps.executeUpdate();
				}
			}
		}
		ConfigService.getInstance().recarregaConfigs();
		// Settings are loaded again, and initialize lets the controller read the new limits.
		carrinho.initialize();
	}
}
