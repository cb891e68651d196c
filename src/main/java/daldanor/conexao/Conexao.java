/*
 * Sends one HTTP request per call to a base host plus an optional path and returns the response
 * body as text. The constructor trims one trailing slash from the host and throws UserException
 * for a null or empty host. Headers added through adicionaCabecalho apply to every later request.
 * executaRequisicao has criaConexao open and configure a connection kept in a field, writes the
 * body for non-GET methods, then reads the success or error stream through extraiRetorno. Failures
 * come back as an empty string or a short single-quoted message instead of an exception.
 */
package daldanor.conexao;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.StringUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/*
 * -------------------------------------------------------------------------------
 *    Objetivo: Executar o metodo GET ou POST do seu endpoint
 * -------------------------------------------------------------------------------
 */

public class Conexao {

	/**
	 * Entries are "name|value". criaConexao skips an entry whose split is not exactly two parts:
	 * "a|b|c" gives three, and "a|" gives one because split drops trailing empty strings.
	 */
	private List<String> cabecalho;
	/**
	 * Replaced by every criaConexao call, so two requests running at once on one instance would
	 * share this connection.
	 */
	private HttpURLConnection urlConexao;
	private TagPdv tagPdv;

	private String hostname;
	/**
	 * Stays null unless desabilitaValidacaoCertificadoConfiavel succeeded, and is applied only to
	 * HTTPS connections.
	 */
	private SSLSocketFactory socketFactory;

	public Conexao(String hostname, TagPdv tagPdv) {
		if (hostname != null) {
			if (hostname.endsWith("/")) {
				hostname = hostname.substring(0, hostname.length() - 1);
			}
		}

		this.tagPdv = tagPdv;
		this.hostname = hostname;
		this.cabecalho = new ArrayList<>();

		// The check runs after trimming, so a host of "/" becomes "" and is rejected too.
		if (StringUtil.nullOrEmpty(hostname)) {
			throw new UserException("Não foi encontrado as configurações para conexão com o servidor remoto: " + tagPdv.toString());
		}
	}

	/**
	 * Returns false, after logging, when opening or configuring fails. A malformed URL also lands
	 * here because MalformedURLException is an IOException.
	 */
	private boolean criaConexao(String urlStr, ConexaoParam conexaoParam) {

		try {

			URL url = new URL(urlStr);
			urlConexao = (HttpURLConnection) url.openConnection();
			if (socketFactory != null && urlConexao instanceof HttpsURLConnection) {
				((HttpsURLConnection) urlConexao).setSSLSocketFactory(socketFactory);
			}
			// Limits are held in seconds, so the default 10 becomes 10000 ms. A limit of 0 means
			// HttpURLConnection waits without a limit.
			urlConexao.setConnectTimeout(conexaoParam.getTempoConexaoLimite() * 1000);
			urlConexao.setReadTimeout(conexaoParam.getTempoLeituraLimite() * 1000);

			TipoRequisicao tipo = conexaoParam.getTipoRequisicao();
			urlConexao.setRequestMethod(tipo.getTipo());
			// executaRequisicao reads this flag back to decide whether to write a body, so any
			// method other than GET sends one.
			urlConexao.setDoOutput(tipo != TipoRequisicao.GET);

			for (String parametro : cabecalho) {
				String[] parametroDescode = parametro.split("\\|");
				if (parametroDescode.length == 2) {
					urlConexao.setRequestProperty(parametroDescode[0], parametroDescode[1]);
				}
			}

		} catch (IOException e) {
			DaldanorLogger.error(tagPdv + " ", e);
			return false;
		}

		return true;
	}

	/**
	 * Executa requisicao para o servidor remoto
	 * 
	 * @param conexaoParam
	 * @return
	 */
	public String executaRequisicao(ConexaoParam conexaoParam) {
		String complemento = conexaoParam.getComplemento();

		if (complemento != null) {
			if (complemento.startsWith("/")) {
				complemento = complemento.substring(1, complemento.length());
			}
		}

		String hostnameCompleto = hostname;
		if (complemento != null) {
			hostnameCompleto += "/" + complemento;
		}

		boolean conexaoCriada = criaConexao(hostnameCompleto, conexaoParam);

		if (!conexaoCriada) {
			return "";
		}

		try {

			// The body must be written before connect and getResponseCode. When getRequest is null
			// the request is sent with an empty body.
			if (urlConexao.getDoOutput()) {

				try (OutputStream os = urlConexao.getOutputStream()) {
					try (OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
						String r = conexaoParam.getRequest();
						if (r != null) {
							osw.write(r);
						}
						osw.flush();
					}
				}
			}

			urlConexao.connect();
			int responseCode = urlConexao.getResponseCode();

			// 200, 201 and 204 count as success. Any other code reads the error stream, which can
			// be null when the server sent no body.
			List<Integer> codigoSucesso = Arrays.asList(201, 200, 204);

			boolean requisicaoProcessadaSucesso = codigoSucesso.contains(responseCode);
			String linha;

			if (requisicaoProcessadaSucesso) {
				linha = extraiRetorno(urlConexao.getInputStream(), responseCode);
			} else {
				linha = extraiRetorno(urlConexao.getErrorStream(), responseCode);
			}

			urlConexao.disconnect();

			return linha;

		} catch (IOException e) {

			// A timeout and a FileNotFoundException each return a message text with the URL. Any
			// other I/O error is logged and returns "", the same value as a failed setup.
			if (e instanceof SocketTimeoutException) {
				return "{'message': 'Timeout'}";
			} else if (e instanceof FileNotFoundException) {
				return "{'message': 'Não foi possível conectar ao caminho: " + urlConexao.getURL().toString() + "'}";
			} else {
				DaldanorLogger.error(tagPdv + " ", e);
				return "";
			}
		}

	}

	/**
	 * Headers are only ever added, never removed. If the same name is added twice,
	 * setRequestProperty makes the later entry win.
	 */
	public void adicionaCabecalho(String propriedade, String valor) {
		cabecalho.add(propriedade + "|" + valor);
	}

	/**
	 * Lines are joined with no separator, so line breaks in the body are lost. A null stream
	 * yields a message that carries the response code.
	 */
	private String extraiRetorno(InputStream inputStream, int responseCode) throws IOException {

		String linha = "";
		StringBuilder output = new StringBuilder();

		if (inputStream != null) {
			try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
				while ((linha = br.readLine()) != null) {
					// o campo "status" do retorno passa a se chamar "responseCode"
					output.append(linha.replaceAll("([\"'])status\\1(\\s*):", "$1responseCode$1$2:"));
				}
			}
			return output.toString();
		} else {
			logDebugger("Erro ao pegar o retorno, response code: " + responseCode + " | URL " + urlConexao.getURL().toString());
			return "{'message': 'Erro ao pegar retorno: ', 'responseCode': '" + responseCode + "'}";
		}

	}

	private void logDebugger(String txt) {

		// Debug output is skipped when no tag was given.
		if (tagPdv != null) {
			DaldanorLogger.logDebugger(tagPdv, txt);
		}

	}

	/**
	 * Builds an "SSL" context whose trust manager has empty check methods and keeps its socket
	 * factory for later HTTPS connections. It affects only requests made after this call. On
	 * failure it logs the error and leaves the previous factory in place.
	 */
	public void desabilitaValidacaoCertificadoConfiavel() {

		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			@Override
			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] certs, String authType) {
			}
		} };

		try {
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new SecureRandom());
			socketFactory = sc.getSocketFactory();
		} catch (GeneralSecurityException e) {
			DaldanorLogger.error(e);
		}
	}

}
