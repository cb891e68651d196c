/*
 * Stands in for the SMTP server the PDV sends receipts through (EmailCore, settings EMAIL_* of the
 * seed): it takes the commands EmailCore gives (EHLO, AUTH LOGIN or PLAIN with the seeded user,
 * MAIL, RCPT, DATA, QUIT) and, instead of delivering, keeps each message as a .eml file in its
 * folder, headed by the envelope's sender and recipients.
 */
package daldanor.stubs.servicos;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class SmtpSink {

	static final String USUARIO = "pdv@mercadoexemplo.com.br";
	static final String SENHA = "smtp123";
	private static final AtomicInteger MENSAGENS = new AtomicInteger();

	private SmtpSink() {
	}

	static void inicia(String endereco, int porta, File pasta) throws IOException {
		pasta.mkdirs();
		ServerSocket servidor = new ServerSocket(porta, 50, InetAddress.getByName(endereco));
		System.out.println("SMTP em " + servidor.getLocalSocketAddress() + ", mensagens em " + pasta.getAbsolutePath());
		new Thread(() -> {
			while (true) {
				try {
					Socket s = servidor.accept();
					new Thread(() -> sessao(s, pasta)).start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "SMTP").start();
	}

	private static String decodifica(String b64) {
		return new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
	}

	private static void sessao(Socket s, File pasta) {
		try (s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			Resposta diz = linha -> {
				out.write((linha + "\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			};
			diz.linha("220 localhost SMTP pronto");
			boolean autenticado = false;
			String de = null;
			List<String> para = new ArrayList<>();
			String linha;
			while ((linha = in.readLine()) != null) {
				String cmd = linha.toUpperCase();
				// In this stub HELO gets the same two-line reply as EHLO, with the AUTH extension
				// listed. Under RFC 5321 only EHLO answers with a multiline extension list, and
				// HELO gets a single 250 line.
				if (cmd.startsWith("EHLO") || cmd.startsWith("HELO")) {
					diz.linha("250-localhost\r\n250 AUTH LOGIN PLAIN");
				} else if (cmd.startsWith("AUTH LOGIN")) {
					diz.linha("334 VXNlcm5hbWU6");
					String usuario = decodifica(in.readLine());
					diz.linha("334 UGFzc3dvcmQ6");
					autenticado = USUARIO.equals(usuario) && SENHA.equals(decodifica(in.readLine()));
					diz.linha(autenticado ? "235 Autenticado" : "535 Usuario ou senha invalidos");
				} else if (cmd.startsWith("AUTH PLAIN ")) {
					String[] partes = decodifica(linha.substring(11)).split("\0");
					autenticado = partes.length == 3 && USUARIO.equals(partes[1]) && SENHA.equals(partes[2]);
					diz.linha(autenticado ? "235 Autenticado" : "535 Usuario ou senha invalidos");
				} else if (cmd.startsWith("MAIL FROM:")) {
					de = linha.substring(10).replaceAll("[<>\\s]", "");
					para.clear();
					diz.linha(autenticado ? "250 Remetente " + de + " aceito" : "530 Autenticacao exigida");
				} else if (cmd.startsWith("RCPT TO:")) {
					String destino = linha.substring(8).replaceAll("[<>\\s]", "");
					if (de == null || !autenticado) {
						diz.linha("503 MAIL FROM primeiro");
					} else if (!destino.matches("[^@]+@[^@]+\\.[^@]+")) {
						diz.linha("550 Destinatario invalido: " + destino);
					} else {
						para.add(destino);
						diz.linha("250 Destinatario " + destino + " aceito");
					}
				} else if (cmd.equals("DATA")) {
					if (para.isEmpty()) {
						diz.linha("503 Sem destinatarios");
						continue;
					}
					diz.linha("354 Envie a mensagem e termine com <CRLF>.<CRLF>");
					StringBuilder msg = new StringBuilder("X-Remetente: " + de + "\r\nX-Destinatarios: " + String.join(", ", para) + "\r\n");
					while ((linha = in.readLine()) != null && !linha.equals(".")) {
						msg.append(linha.startsWith(".") ? linha.substring(1) : linha).append("\r\n");
					}
					File arquivo = new File(pasta, new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + "-" + MENSAGENS.incrementAndGet() + ".eml");
					Files.writeString(arquivo.toPath(), msg, StandardCharsets.UTF_8);
					System.out.println("SMTP: mensagem de " + de + " para " + para + " em " + arquivo);
					diz.linha("250 Mensagem recebida: " + arquivo.getName());
					de = null;
					para.clear();
				} else if (cmd.equals("RSET")) {
					de = null;
					para.clear();
					diz.linha("250 OK");
				} else if (cmd.equals("NOOP")) {
					diz.linha("250 OK");
				} else if (cmd.equals("QUIT")) {
					diz.linha("221 Ate logo");
					return;
				} else {
					diz.linha("502 Comando nao implementado");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private interface Resposta {
		void linha(String linha) throws IOException;
	}
}
