package daldanor.integracao.crm.aberto;

import daldanor.common.serializer.DaldanorGson;

/**
 * Every call builds a new connection, but request state lives in AbertoConexao, so calls on one
 * instance must not run concurrently.
 */
public class AbertoService extends AbertoConexao
{

	public AbertoService(String hostName, String usuario, String senha)
	{
		this.hostName = hostName;
		this.usuario = usuario;
		this.senha = senha;
	}

	/**
	 * Efetua a consulta se o cliente é válido, se ele tem cartão e se tem CPF
	 */
	public AbertoResponse consultaCliente(AbertoRequest request)
	{
		String endereco = "authorizer/v1/participant/status";
		ClienteResponse retornoObjeto = new ClienteResponse();

		String dados = DaldanorGson.getGson().toJson(request);
		String retornoString = getConexao().setComando(TipoRequest.POST, endereco, dados).getRetorno();

		try
		{
			// Vai funcionar apenas quando der certo, quando o response der erro ira cair no
			// catch e não pega o jason pois ele manda uma mensagem em branco
			ClienteResponse resposta = DaldanorGson.getGson().fromJson(retornoString, ClienteResponse.class);
			// An empty body makes Gson return null, so this line throws and the catch keeps the
			// raw text. A parsed reply has its message cleared.
			resposta.setMsgRetorno(null);
			retornoObjeto = resposta;
		}
		catch (Exception e)
		{
			retornoObjeto.setMsgRetorno(retornoString);
		}

		return retornoObjeto;
	}

	/**
	 * Efetua a consulta dos preços e campanhas la na aberto
	 */
	public AbertoResponse consultaPrecosCliente(AbertoRequest consulta)
	{
		String endereco = "authorizer/v1/benefit";
		BeneficioAplicaResponse retornoObjeto = new BeneficioAplicaResponse();
		String dados = DaldanorGson.getGson().toJson(consulta);
		String retornoString = getConexao().setComando(TipoRequest.POST, endereco, dados).getRetorno();
		try
		{
			// Vai funcionar apenas quando der certo, quando o response der erro ira cair no
			// catch e não pega o jason pois ele manda uma mensagem em branco
			BeneficioAplicaResponse resposta = DaldanorGson.getGson().fromJson(retornoString, BeneficioAplicaResponse.class);
			if (resposta != null)
				retornoObjeto = resposta;
			else
				retornoObjeto.setMsgTela(retornoString);
		}
		catch (Exception e)
		{
			// On malformed JSON, the raw body goes into msgTela of the freshly created object.
			retornoObjeto.setMsgTela(retornoString);
		}
		return retornoObjeto;
	}

	/**
	 * Esse metodo é para aplicarmos o preço pela primeira vez
	 */
	public AbertoResponse aplicaVenda(AbertoRequest venda)
	{
		String endereco = "authorizer/v1/benefit/register";
		BeneficioAplicaResponse retornoObjeto = new BeneficioAplicaResponse();
		String dados = DaldanorGson.getGson().toJson(venda);
		// PUT, so both 200 and 201 count as success in getRetorno.
		String retornoString = getConexao().setComando(TipoRequest.PUT, endereco, dados).getRetorno();
		// There is no catch here: a non-JSON error body throws Gson's exception to the caller.
		retornoObjeto = DaldanorGson.getGson().fromJson(retornoString, BeneficioAplicaResponse.class);
		return retornoObjeto;
	}

	/**
	 * Envia o preco de compra pra cada item para a aberto e confirma o preço
	 * 
	 * ATENÇÃO!! SOMENTE ENVIAR CASO A VENDA FOI CONCLUIDA
	 */
	public AbertoResponse enviaVenda(AbertoRequest venda)
	{
		String endereco = "authorizer/v1/benefit/confirmation";
		ConfirmaResponse retornoObjeto = new ConfirmaResponse();
		String dados = DaldanorGson.getGson().toJson(venda);
		String retornoString = getConexao().setComando(TipoRequest.PUT, endereco, dados).getRetorno();
		retornoObjeto = DaldanorGson.getGson().fromJson(retornoString, ConfirmaResponse.class);
		return retornoObjeto;
	}

	/**
	 * Serve para feito estorno do cupom
	 */
	public AbertoResponse estornaVenda(AbertoRequest venda)
	{
		String endereco = "authorizer/v1/benefit/reversal";
		EstornaResponse retornoObjeto = new EstornaResponse();
		String dados = DaldanorGson.getGson().toJson(venda);
		String retornoString = getConexao().setComando(TipoRequest.PUT, endereco, dados).getRetorno();
		retornoObjeto = DaldanorGson.getGson().fromJson(retornoString, EstornaResponse.class);
		return retornoObjeto;
	}

	/**
	 * Consulta campanha
	 */
	public String consultaCampanha(AbertoRequest campanha)
	{
		String endereco = "authorizer/v1/campaigns";
		// Only a CampanhaRequest is accepted. Any other AbertoRequest throws ClassCastException.
		CampanhaRequest request = (CampanhaRequest) campanha;

		// Starts with "?" because GET data is appended directly to the endpoint, giving
		// authorizer/v1/campaigns?merchantId=...&returnTypeId=....
		String dados = "?merchantId=" + request.getCnpjLoja() + "&returnTypeId=" + request.getTipo().getCodigo();

		String retornoString = getConexao().setComando(TipoRequest.GET, endereco, dados).getRetorno();

		// Raw body, returned unparsed, including error bodies.
		return retornoString;
	}
}
