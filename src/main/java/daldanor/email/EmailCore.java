/*
 * Collects the sender, recipients, subject, body and attachments in fields. send then opens one
 * connection and walks the SMTP dialogue in order: greeting, EHLO, optional login, MAIL FROM, one
 * RCPT TO per address, DATA with the built message, QUIT. Each command waits for its reply, and an
 * unexpected code aborts with an exception while try-with-resources closes the socket. in and out
 * are set on each send and shared by comando, escreve and resposta, so one instance must not send
 * from two threads at once.
 */
package daldanor.email;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.utils.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SMTP client over a plain socket (or TLS from the start when the configuration asks for SSL):
 * EHLO, AUTH LOGIN when a user is set, then the message as MIME multipart with the HTML body and
 * the attachments in base64.
 */
public class EmailCore implements DaldanorEmail {

	/**
	 * Used both as the connect timeout and as the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 30000;

	private String from;
	private final List<String> to = new ArrayList<>();
	private final List<String> cc = new ArrayList<>();
	private String subject = "";
	private String content = "";
	private final List<File> anexos = new ArrayList<>();

	private BufferedReader in;
	private OutputStream out;

	/** Each call gives a new, empty message. */
	public static DaldanorEmail getInstance() {
		return new EmailCore();
	}

	@Override
	public void setFrom(String from) {
		this.from = from;
	}

	@Override
	public void addTo(String to) {
		this.to.add(to.trim());
	}

	@Override
	public void addToCC(String... cc) {
		for (String c : cc) {
			if (!c.isBlank()) {
				this.cc.add(c.trim());
			}
		}
	}

	@Override
	public void setSubject(String subject) {
		this.subject = subject == null ? "" : subject;
	}

	@Override
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public void addAttachment(File... arquivos) {
		for (File f : arquivos) {
			if (f != null) {
				anexos.add(f);
			}
		}
	}

	@Override
	public void send(EmailConfiguration config) throws Exception {
		// Example: a port that is null, empty or the text "null" gives 465 with ssl and 25
		// without, and " 587" gives 587 after trim. A non-numeric port throws
		// NumberFormatException before any connection is made.
		int porta = StringUtil.nullOrEmpty(config.getPort()) || "null".equals(config.getPort()) ? (config.isSsl() ? 465 : 25)
				: Integer.parseInt(config.getPort().trim());
		try (Socket socket = config.isSsl() ? SSLSocketFactory.getDefault().createSocket() : new Socket()) {
			if (socket instanceof SSLSocket) {
				SSLParameters parametros = ((SSLSocket) socket).getSSLParameters();
				// Makes the TLS handshake check the server certificate against the host name being
				// connected to.
				parametros.setEndpointIdentificationAlgorithm("HTTPS");
				((SSLSocket) socket).setSSLParameters(parametros);
			}
			socket.connect(new InetSocketAddress(config.getServer().trim(), porta), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
			out = socket.getOutputStream();
			resposta(220);
			String ehlo = comando("EHLO " + socket.getLocalAddress().getHostName(), 250);
			// Login happens only when a user is set and the EHLO reply advertises AUTH; otherwise
			// the mail goes out without authentication.
			if (!StringUtil.nullOrEmpty(config.getUser()) && ehlo.contains("AUTH")) {
				comando("AUTH LOGIN", 334);
				comando(base64(config.getUser().trim()), 334);
				comando(base64(config.getPass() == null ? "" : config.getPass()), 235);
			}
			comando("MAIL FROM:<" + from + ">", 250);
			List<String> destinos = new ArrayList<>(to);
			// Cc addresses also get a RCPT TO, after the To ones; a single refused recipient
			// aborts the whole send.
			destinos.addAll(cc);
			for (String d : destinos) {
				comando("RCPT TO:<" + d + ">", 250);
			}
			comando("DATA", 354);
			// A line that starts with a dot gets a second dot, so the server does not take it as
			// the end of the data. The lone dot then ends the data, and escreve adds the final
			// CRLF after it.
			escreve(mensagem().replace("\r\n.", "\r\n..") + "\r\n.");
			resposta(250);
			comando("QUIT", 221);
		}
	}

	private String mensagem() throws IOException {
		String limite = "----=" + UUID.randomUUID();
		StringBuilder m = new StringBuilder();
		m.append("From: ").append(from).append("\r\n");
		m.append("To: ").append(String.join(", ", to)).append("\r\n");
		if (!cc.isEmpty()) {
			m.append("Cc: ").append(String.join(", ", cc)).append("\r\n");
		}
		// The subject is sent as a base64 encoded word so that non-ASCII text survives in the
		// header.
		m.append("Subject: =?UTF-8?B?").append(base64(subject)).append("?=\r\n");
		m.append("MIME-Version: 1.0\r\n");
		m.append("Content-Type: multipart/mixed; boundary=\"").append(limite).append("\"\r\n\r\n");
		m.append("--").append(limite).append("\r\n");
		m.append("Content-Type: text/html; charset=UTF-8\r\nContent-Transfer-Encoding: base64\r\n\r\n");
		m.append(mime(content.getBytes(StandardCharsets.UTF_8))).append("\r\n");
		for (File f : anexos) {
			m.append("--").append(limite).append("\r\n");
			m.append("Content-Type: application/octet-stream; name=\"").append(f.getName()).append("\"\r\n");
			m.append("Content-Transfer-Encoding: base64\r\n");
			m.append("Content-Disposition: attachment; filename=\"").append(f.getName()).append("\"\r\n\r\n");
			m.append(mime(Files.readAllBytes(f.toPath()))).append("\r\n");
		}
		m.append("--").append(limite).append("--");
		return m.toString();
	}

	private static String base64(String texto) {
		return Base64.getEncoder().encodeToString(texto.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The MIME encoder breaks its output into lines of 76 characters separated by CRLF, as mail
	 * bodies need.
	 */
	private static String mime(byte[] dados) {
		return Base64.getMimeEncoder().encodeToString(dados);
	}

	private String comando(String linha, int codigoEsperado) throws IOException {
		escreve(linha);
		return resposta(codigoEsperado);
	}

	private void escreve(String linha) throws IOException {
		out.write((linha + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Reads a (possibly multi-line) reply and fails when its code is not the one expected. */
	private String resposta(int codigoEsperado) throws IOException {
		StringBuilder ret = new StringBuilder();
		String linha;
		do {
			linha = in.readLine();
			if (linha == null) {
				throw new IOException("Conexão SMTP encerrada pelo servidor");
			}
			ret.append(linha).append('\n');
		} while (linha.length() > 3 && linha.charAt(3) == '-');
		// Only the code on the final line is compared with the expected one.
		if (!linha.startsWith(String.valueOf(codigoEsperado))) {
			throw new ApplicationException("Servidor SMTP recusou: " + ret.toString().trim());
		}
		return ret.toString();
	}
}
