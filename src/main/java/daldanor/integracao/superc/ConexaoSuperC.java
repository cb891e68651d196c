/*
 * Sends HTTP requests with HttpURLConnection and returns the reply body as a string.
 * executaRequisicao builds the connection through criarConexao, sets 30-second timeouts and runs
 * it in executaComando. It then scans the body for a returncode above 200 and, if found, renames
 * data keys to erros. I/O failures are logged and rethrown as UserException with a fixed message.
 */
package daldanor.integracao.superc;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ConexaoSuperC {

	private static ConexaoSuperC instance;

	/**
	 * Maps each request kind to the HTTP method string passed to setRequestMethod.
	 */
	public static enum TipoRequisicao {
		CONSULTA("GET"), CADASTRA("POST"), ATUALIZA("PUT"), DELETA("DELETE");

		private String tipo;

		TipoRequisicao(String tipo) {
			this.tipo = tipo;
		}

		public String getTipo() {
			return tipo;
		}
	}

	public static ConexaoSuperC get() {
		if (instance == null) {
			instance = new ConexaoSuperC();
		}
		return instance;
	}

	private HttpURLConnection criarConexao(String acao, TipoRequisicao tipo, List<String> cabecalho) {
		try {
			URL url = new URL(acao);
			HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
			conexao.setRequestMethod(tipo.getTipo());
			// Marks every type except CONSULTA as sending a body; executaComando reads this flag
			// to decide whether to write one.
			conexao.setDoOutput(tipo != TipoRequisicao.CONSULTA);

			// Each header entry is "name|value", split on an escaped pipe because split takes a
			// regex. An entry with no pipe throws ArrayIndexOutOfBoundsException, and in "A|b|c"
			// only b is used.
			for (String parametro : cabecalho) {
				String[] parametroDescode = parametro.split("\\|");
				conexao.setRequestProperty(parametroDescode[0], parametroDescode[1]);

			}
			return conexao;
		} catch (IOException e) {
			DaldanorLogger.logDebugger(TagPdv.CONEXAO_SERVER, "Erro :" + e.getMessage());
			throw new UserException("Problema ao conectar ao servidor");
		}
	}

	private String executaComando(HttpURLConnection conexao, String parametro) {
		String objetoRequest = null;
		try {
			// A null parametro still opens and flushes the output stream, sending an empty body.
			if (conexao.getDoOutput()) {
				try (OutputStream os = conexao.getOutputStream();
						OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");) {
					if (parametro != null) {
						osw.write(parametro);
					}
					osw.flush();

				}
			}
			// Ignored if writing the body already opened the connection.
			conexao.connect();
			int status = conexao.getResponseCode();

			// Lines are joined without separators, so line breaks in the body are dropped.
			if (status == 201 || status == 200) {
				StringBuilder output = new StringBuilder();
				try (BufferedReader br = new BufferedReader(
						new InputStreamReader(conexao.getInputStream(), StandardCharsets.UTF_8));) {
					String linha;
					while ((linha = br.readLine()) != null) {
						output.append(linha);
					}
				}
				objetoRequest = output.toString();

			} else {
				try (InputStream erro = conexao.getErrorStream();) {
					if (erro != null) {
						try (BufferedReader bufferedReader = new BufferedReader(
								new InputStreamReader(erro, StandardCharsets.UTF_8))) {
							StringBuilder responseString = new StringBuilder();

							String line;

							while ((line = bufferedReader.readLine()) != null) {
								responseString.append(line);
							}
							objetoRequest = responseString.toString();
						}
					} else {
						// With no error stream, and on any exception while reading one, the result
						// is built from the status alone: 404 gives {"returncode":404}.
						JsonObject retorno = new JsonObject();
						retorno.addProperty("returncode", status);
						objetoRequest = retorno.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
					JsonObject retorno = new JsonObject();
					retorno.addProperty("returncode", status);
					objetoRequest = retorno.toString();
				}
			}
		} catch (IOException e) {
			DaldanorLogger.logDebugger(TagPdv.CONEXAO_SERVER, "Erro :" + e.getMessage());
			throw new UserException("Problema ao conectar ao servidor");
		}
		return objetoRequest;
	}

	/**
	 * For CONSULTA, parametro is appended to url as is, with no encoding, and then cleared so no
	 * body is sent: "/clientes" with "?id=5" becomes "/clientes?id=5".
	 */
	public String executaRequisicao(String url, List<String> cabecalho, TipoRequisicao tipo, String parametro) {
		if (tipo == TipoRequisicao.CONSULTA) {
			url += parametro;
			parametro = null;
		}

		HttpURLConnection conexao = criarConexao(url, tipo, cabecalho);
		// Set before executaComando connects, since timeouts apply only to a connection not yet
		// opened.
		conexao.setConnectTimeout(30000);
		conexao.setReadTimeout(30000);

		String retorno = executaComando(conexao, parametro);

		// Splits on commas, then on colons. For example, {"ReturnCode":400,"Data":[..]} yields
		// 400. Above 200, every "data" or "Data" key becomes "erros" so SuperCResponse fills its erros
		// field.
		for (String item : retorno.split("\\,")) {
			if (item.toLowerCase().contains("returncode")) {
				// Braces are stripped, so "ReturnCode":404} yields 404; a non-numeric value throws
				// NumberFormatException. A code of 200 or less leaves the body unchanged, and
				// scanning goes on.
				if (Integer.parseInt(item.split("\\:")[1].trim().replace("{", "").replace("}", "")) > 200) {
					retorno = retorno.replaceAll("\"[dD]ata\"(\\s*):", "\"erros\"$1:");
					break;
				}
			}
		}
		return retorno;
	}
}
