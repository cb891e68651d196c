/*
 * Stands in for the fiscal server that the PDV reaches through SatRemoto and NfRemoto: the program
 * on a shop's machine that drives the SAT device (CF-e-SAT) and sends NFC-e to the state tax
 * authority (SEFAZ). Neither the device nor SEFAZ exists here, so this server issues the documents
 * itself: numbers from its own counters, access keys built from the sale it receives, and
 * authorisation at once.
 *
 * Protocol, as SatRemoto and NfRemoto speak it: one TCP connection per call; the client writes an
 * array holding one Java-serialized request (SATServerRequest[] on the SAT port, DaldanorNF[] on
 * the NFC-e port) and reads back SATServerResponse[] or DaldanorNF.
 *
 * Settings (system properties): fiscal.portaSat (default 10111), fiscal.portaNfce (10112),
 * fiscal.endereco (address to listen on, localhost), fiscal.dados (folder for the state file and
 * the printouts, fiscal-dados), fiscal.uf (the SAT's state code, 35), fiscal.serieSat (900000001),
 * fiscal.ambiente (1 production, 2 homologation: 2), fiscal.codigoAtivacao (when set, the SAT
 * refuses any other), fiscal.idToken (000001) and fiscal.csc (the NFC-e CSC), fiscal.diasCertificado
 * (days left on the NFC-e certificate, 365).
 */
package daldanor.stubs.fiscal;

import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.sat.SATServerRequest;
import daldanor.pdv.sat.SATServerResponse;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.function.Function;

public class ServidorFiscal {

	static final File DADOS = new File(System.getProperty("fiscal.dados", "fiscal-dados"));

	public static void main(String[] args) throws IOException {
		Estado estado = Estado.carrega(DADOS);
		SatServico sat = new SatServico(estado);
		NfceServico nfce = new NfceServico(estado);
		escuta("S@T", Integer.getInteger("fiscal.portaSat", 10111), pedido -> new SATServerResponse[] { sat.atende(((SATServerRequest[]) pedido)[0]) });
		escuta("NFC-e", Integer.getInteger("fiscal.portaNfce", 10112), pedido -> nfce.atende(((DaldanorNF[]) pedido)[0]));
	}

	private static void escuta(String nome, int porta, Function<Object, Object> atendimento) throws IOException {
		ServerSocket servidor = new ServerSocket(porta, 50, InetAddress.getByName(System.getProperty("fiscal.endereco", "localhost")));
		System.out.println("Serviço " + nome + " em " + servidor.getLocalSocketAddress());
		new Thread(() -> {
			while (true) {
				try {
					Socket cliente = servidor.accept();
					new Thread(() -> conversa(cliente, atendimento)).start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, nome).start();
	}

	/** The answer's stream header goes first: the client opens its input only after its output. */
	private static void conversa(Socket cliente, Function<Object, Object> atendimento) {
		try (cliente; ObjectOutputStream saida = new ObjectOutputStream(cliente.getOutputStream())) {
			saida.flush();
			ObjectInputStream entrada = new ObjectInputStream(cliente.getInputStream());
			saida.writeObject(atendimento.apply(entrada.readObject()));
			saida.flush();
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** Printouts sent to the fiscal server's printer go to the console and to impressao.txt. */
	static void imprime(Object impressao) {
		String texto = String.valueOf(impressao);
		System.out.println(texto);
		try {
			Files.writeString(new File(DADOS, "impressao.txt").toPath(), texto + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
