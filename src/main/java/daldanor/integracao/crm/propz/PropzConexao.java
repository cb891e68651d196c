/*
 * Builds and runs one HTTP call to the Propz API. getConexao checks the settings and prepares the
 * Basic auth header. MontaConexao.setComando fixes method, path and data and opens the connection.
 * MontaRetorno.getRetorno sends any body, reads the reply as text and disconnects. The three steps
 * share the outer fields tipoRequest, conexao and dadosRequest, so they must run in that order and
 * hold only the request in progress.
 */
package daldanor.integracao.crm.propz;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.UtilEnv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PropzConexao {
	protected String hostName;
	protected String usuario;
	protected String senha;
	protected String codigoEmpresa;
	protected String chaveAutenticacao;
	private TipoRequest tipoRequest;
	private HttpURLConnection conexao;
	private String dadosRequest;

	public enum TipoRequest{
		GET, POST, PUT
	}

	protected PropzConexao.MontaConexao getConexao(){
		// All four settings must be filled; the check runs on every call, before any connection is
		// built.
		if (StringUtil.nullOrEmpty(hostName) || StringUtil.nullOrEmpty(usuario) || StringUtil.nullOrEmpty(senha) || StringUtil.nullOrEmpty(codigoEmpresa))
			throw new UserException(("N\u00e3o foi encontrado as configura\u00e7\u00f5es para conex\u00e3o com o Propz."));

		// Authorization is HTTP Basic: the base64 of usuario:senha, with any line breaks stripped
		// from the encoded text so the header stays on one line.
		String auth = usuario+":"+senha;
		String authCriptografada = UtilEnv.base64Encode(auth.getBytes()).replace("\n","").replace("\r","");
		chaveAutenticacao = "Basic " + authCriptografada;

		return new PropzConexao.MontaConexao();
	}

	class MontaConexao {
		private String complemento;

		/**
		 * Writes the command into the outer instance's fields that MontaRetorno later reads; for
		 * GET, the data is appended to the path instead of being sent as a body.
		 */
		public PropzConexao.MontaRetorno setComando(TipoRequest _tipoRequest, String complemento, String dados){
			this.complemento = complemento;
			dadosRequest = dados;
			tipoRequest = _tipoRequest;
			if (tipoRequest.equals(TipoRequest.GET))
				this.complemento += dados;
			criarConexao();
			return new PropzConexao.MontaRetorno();
		}

		private void criarConexao(){
			try {
				URL url = new URL(hostName + "/" + codigoEmpresa + "/" + complemento);
				conexao = (HttpURLConnection) url.openConnection();
				conexao.setRequestMethod(tipoRequest.toString());
				// Only POST and PUT enable output, since only they send a body.
				conexao.setDoOutput((tipoRequest == TipoRequest.POST || tipoRequest == TipoRequest.PUT));
				conexao.setRequestProperty("Authorization", chaveAutenticacao);
				conexao.setRequestProperty("Content-Type", "application/json");
			}
			catch (IOException ex) {throw new ApplicationException(ex);}
		}
	}

	class MontaRetorno {
		public String getRetorno(){
			try {
				// The body is written in UTF-8 before connect; GET sends none.
				if (tipoRequest.equals(TipoRequest.POST) || tipoRequest.equals(TipoRequest.PUT)) {
					OutputStream os = conexao.getOutputStream();
					OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8);
					osw.write(dadosRequest);
					osw.flush();
					osw.close();
					os.close();
				}
				conexao.connect();

				StringBuilder output = new StringBuilder();

				// Accepted statuses are 200 or 201 for POST, only 201 for PUT and only 200 for
				// GET. Any other status makes the method read the error stream, so a PUT answered
				// with 200 is handled as an error.
				if ((conexao.getResponseCode() != 201 && tipoRequest.equals(TipoRequest.POST) && conexao.getResponseCode() != 200 && tipoRequest.equals(TipoRequest.POST)) ||
						(conexao.getResponseCode() != 201 && tipoRequest.equals(TipoRequest.PUT)) || (conexao.getResponseCode() != 200 && tipoRequest.equals(TipoRequest.GET) )) {
					InputStream erro = conexao.getErrorStream();
					// With no error body, the method returns an empty string.
					if (erro != null) {
						try (BufferedReader br = new BufferedReader(new InputStreamReader(erro, StandardCharsets.UTF_8))) {
							String linha;
							while ((linha = br.readLine()) != null) {
								output.append(linha);
							}
						}
					}

				} else {
					// Lines are joined without separators, so a multi-line reply comes back as one
					// line.
					try (BufferedReader br = new BufferedReader(new InputStreamReader((conexao.getInputStream()), StandardCharsets.UTF_8))) {
						String linha;
						while ((linha = br.readLine()) != null) {
							output.append(linha);
						}
					}
				}
				return output.toString();
			}
			catch (IOException ex) {throw new ApplicationException(ex);}
			finally {
				// The connection is closed whether reading succeeds or throws.
				conexao.disconnect();
			}
		}
	}
}
