/*
 * Base for JSON calls over HTTP to the CRM service, built as a chain of three calls. getConexao
 * checks the configuration and builds the Basic authorization header. MontaConexao.setComando
 * stores the method, path and data and opens the HttpURLConnection. MontaRetorno.getRetorno sends
 * any body, reads the reply and disconnects. The steps share the outer fields tipoRequest, conexao
 * and dadosRequest, so one chain must finish before another starts on the same instance.
 */
package daldanor.integracao.crm.aberto;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.UtilEnv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public abstract class AbertoConexao
{

	/**
	 * Filled in by subclasses before getConexao is called.
	 */
	protected String hostName;
	protected String usuario;
	protected String senha;
	protected String chaveAutenticacao;

	public enum TipoRequest
	{
		GET, POST, PUT
	}

	private TipoRequest tipoRequest;
	private HttpURLConnection conexao;
	private String dadosRequest;

	protected MontaConexao getConexao()
	{
		// Only hostName and usuario are checked here; senha is not.
		if (StringUtil.nullOrEmpty(hostName, usuario))
		{
			throw new UserException("Não foi encontrado as configurações para conexão com o CRM Merca Facil.");
		}
		String auth = usuario + ":" + senha;
		// The header is rebuilt on each call and kept in chaveAutenticacao for criarConexao to
		// read.
		chaveAutenticacao = "Basic " + UtilEnv.base64Encode(auth);
		return new MontaConexao();
	}

	/**
	 * Efetua a montagem da conexão do CRM aberto.
	 */
	class MontaConexao
	{

		private String complemento;

		public MontaRetorno setComando(TipoRequest _tipoRequest, String complemento, String dados)
		{
			this.complemento = complemento;
			dadosRequest = dados;
			tipoRequest = _tipoRequest;
			// For GET, dados is appended to the path as a query string, for example
			// "authorizer/v1/campaigns" followed by "?merchantId=...". No body is written, since
			// only POST and PUT send one.
			if (tipoRequest.equals(TipoRequest.GET))
			{
				this.complemento += dados;
			}
			criarConexao();
			return new MontaRetorno();

		}

		private void criarConexao()
		{
			try
			{
				String endereco = hostName.trim();
				endereco += (endereco.substring(endereco.length() - 1, endereco.length())).equals("/") ? "" : "/";
				URL url = new URL(endereco + complemento.trim());
				conexao = (HttpURLConnection) url.openConnection();
				conexao.setRequestMethod(tipoRequest.toString());
				// Output is enabled only for POST and PUT, matching getRetorno, which writes a
				// body only for those two methods.
				conexao.setDoOutput((tipoRequest == TipoRequest.POST || tipoRequest == TipoRequest.PUT));
				conexao.setRequestProperty("Content-Type", "application/json");
				conexao.setRequestProperty("Authorization", chaveAutenticacao);
			}
			catch (IOException e)
			{
				throw new ApplicationException(e);
			}

		}
	}

	class MontaRetorno
	{
		public MontaRetorno()
		{

		}

		@SuppressWarnings("null")
		public String getRetorno()
		{
			try
			{
				// The body is written as UTF-8 before connect(); for POST and PUT, getOutputStream
				// has already opened the connection, so connect() then has no further effect.
				if (tipoRequest.equals(TipoRequest.POST) || tipoRequest.equals(TipoRequest.PUT))
				{
					OutputStream os = conexao.getOutputStream();
					OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8);
					osw.write(dadosRequest);
					osw.flush();
					osw.close();
					os.close();
				}
				conexao.connect();

				StringBuilder output = new StringBuilder();
				// Error branch: POST and PUT with any status other than 200 or 201, and GET with
				// any status other than 200. For example, a PUT answered with 204 lands here, and
				// with no error stream it yields an empty string.
				if ((conexao.getResponseCode() != HttpURLConnection.HTTP_CREATED && tipoRequest.equals(TipoRequest.POST))
						&& (conexao.getResponseCode() != HttpURLConnection.HTTP_OK && tipoRequest.equals(TipoRequest.POST))
						|| (conexao.getResponseCode() != HttpURLConnection.HTTP_CREATED && tipoRequest.equals(TipoRequest.PUT))
								&& (conexao.getResponseCode() != HttpURLConnection.HTTP_OK && tipoRequest.equals(TipoRequest.PUT))
						|| (conexao.getResponseCode() != HttpURLConnection.HTTP_OK && tipoRequest.equals(TipoRequest.GET)))
				{
					// The error stream can be null when there is no body, so the caller gets ""
					// rather than an exception.
					if (conexao.getErrorStream() != null)
					{
						BufferedReader br = new BufferedReader(new InputStreamReader(conexao.getErrorStream(), StandardCharsets.UTF_8));
						String linha;
						// readLine drops line breaks, so a body of several lines is joined without
						// separators.
						while ((linha = br.readLine()) != null)
						{
							output.append(linha);
						}
					}
				}
				else
				{
					BufferedReader br = new BufferedReader(new InputStreamReader(conexao.getInputStream(), StandardCharsets.UTF_8));
					String linha;
					while ((linha = br.readLine()) != null)
					{
						output.append(linha);
					}
				}

				// Disconnects on both the normal path and the IOException path.
				conexao.disconnect();
				return output.toString();
			}
			catch (IOException e)
			{
				conexao.disconnect();
				throw new ApplicationException(e);
			}
		}

	}

}
