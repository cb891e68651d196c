/*
 * Adapts the generic CRM integration to the Propz service. Each overridden operation turns
 * point-of-sale objects (customer lookups, customer registration, sale consultations and
 * submissions) into Propz request objects and sends them through the PropzService built in the
 * constructor. It then maps the response back onto the caller's objects. Configuration flags
 * decide per operation whether the service is called at all; when a flag is off, the method
 * returns a neutral result without any request. consultaVenda stamps a new transaction id on the
 * sale, and enviaVenda sends that same id as the session id. The remaining overrides return null
 * or have empty bodies.
 */
package daldanor.integracao.crm.propz;

import daldanor.common.exceptions.UserException;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.CrmCashback;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmMercadoria;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmValeGas;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaFinaliz;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.ConfigServicoCrmPropz;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class DaldanorIntegracaoCRMPropz extends DaldanorIntegracaoCRM{
	private String codigoEmpresa;
	private PropzService propz;
	private SimpleDateFormat formatoData = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	private ConfigServicoCrmPropz config;


	/**
	 * Construtor
	 *
	 * @param _config - configuração do CRM
	 */
	public DaldanorIntegracaoCRMPropz(ConfigServicoCrm _config) {
		super(_config);
		// The pattern writes a literal Z, so the formatter is set to UTC to make the formatted
		// time match that suffix instead of carrying local time labelled as UTC.
		formatoData.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The cast needs a Propz-specific configuration; any other ConfigServicoCrm fails here
		// with ClassCastException.
		this.config = (ConfigServicoCrmPropz) _config;
		if (!config.isConfigurado()) throw new UserException("N\u00e3o foi configurado o endere\u00e7o do CRM");
		// Any failure while reading the settings or building the service reaches the user as a
		// connection problem, with the cause's message appended.
		try {
			codigoEmpresa = config.getCodigoEmpresa();
			propz = new PropzService(
					_config.getHostName(),
					_config.getUsuario(),
					config.getSenha(),
					config.getCodigoEmpresa());
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new UserException("Problema a efetuar conex\u00e3o com o CRM\n" + ex.getMessage());
		}
	}

	@Override
	public CrmConsultaClienteResposta consultaCliente(String codigoDigitado) {
		// With lookups disabled, an empty answer with no error is returned and the service is not
		// contacted.
		if (!config.isUtilizaServicoConsulta()) {
			CrmConsultaClienteResposta resp = new CrmConsultaClienteResposta();
			resp.setMensagemErro(null);
			return resp;
		}
		PropzClienteConsultaResquest request = new PropzClienteConsultaResquest();
		// The company code serves as the session id of lookup requests.
		request.setUuid(codigoEmpresa);
		request.getCliente().setCpf(codigoDigitado);
		geraLog("envio consulta cpf("+codigoDigitado+") - :" + DaldanorGson.getGson().toJson(request));
		PropzClienteConsultaResponse resposta = propz.consultaCliente(request);
		String respostaDecode = DaldanorGson.getGson().toJson(resposta);
		geraLog("resposta consulta cpf("+codigoDigitado+") - :" + respostaDecode);
		CrmConsultaClienteResposta retorno = new CrmConsultaClienteResposta();
		retorno.setCpfCnpj(codigoDigitado);
		// A missing customer block means the CPF is unknown, and no price table is given.
		// Otherwise the outcome is one of three. Not registered or no mobile gives NAO_CADASTRADO.
		// Registered with a mobile, an incomplete profile and a blank first name gives
		// CADASTRO_INCOMPLETO with a placeholder name. Every other case gives CADASTRADO with the
		// full name.
		PropzClienteResponse cliente = resposta.getCliente();
		if (cliente == null) {
			retorno.setCadastrado(CrmTipoCadastro.NAO_CADASTRADO);
			retorno.setTabelaPrecoCodigo(0);
			return retorno;
		}
		String nome = StringUtil.nullOrEmpty(cliente.getNome()) ? "" : cliente.getNome().trim();
		String sobreNome = StringUtil.nullOrEmpty(cliente.getSobreNome()) ? "" : cliente.getSobreNome().trim();
		if (!cliente.isRegistrado() || StringUtil.nullOrEmpty(cliente.getCelular())) {
			retorno.setCadastrado(CrmTipoCadastro.NAO_CADASTRADO);
		}
		else {
			if (!cliente.isCadastroCompleto() && StringUtil.nullOrEmpty(nome)) {
				retorno.setNome("Cadastro Incompleto");
				retorno.setCadastrado(CrmTipoCadastro.CADASTRO_INCOMPLETO);
			}
			else {
				// Example: first name "Ana" with a blank surname gives "Ana ", which the trim
				// before setNome reduces to "Ana"; with credit, the configured or default message
				// follows on a new line.
				String nomeCompleto = nome.concat(" ").concat(sobreNome);
				if (cliente.isTemCredito()) {
					String confMsg  = config.getMensagemCartaoDisponivel();
					confMsg = StringUtil.nullOrEmpty(confMsg) ? "Existe um cart\u00e3o pr\u00e9-aprovado para voc\u00ea" : confMsg;
					nomeCompleto = nomeCompleto.concat("\n").concat(confMsg);

				}
				retorno.setNome(nomeCompleto.trim());
				retorno.setCadastrado(CrmTipoCadastro.CADASTRADO);
			}
		}
		// A registered customer without a mobile is marked NAO_CADASTRADO above yet still receives
		// the configured price table here.
		retorno.setTabelaPrecoCodigo(cliente.isRegistrado() ? config.getTabelaPrecoId() : 0);
		return retorno;
	}

	@Override
	public CrmConsultaClienteResposta  cadastraCliente(CrmCliente cliente) {
		// Registration reuses the lookup request, now carrying the mobile with the +55 country
		// prefix, so telefone 11987654321 is sent as +5511987654321.
		PropzClienteConsultaResquest request = new PropzClienteConsultaResquest();
		request.setUuid(codigoEmpresa);
		request.getCliente().setCpf(cliente.getCpf());
		request.getCliente().setCelular("+55"+cliente.getTelefone());
		geraLog("envio cadastro cpf("+cliente.getCpf()+") - :" + DaldanorGson.getGson().toJson(request));
		PropzClienteConsultaResponse resposta = propz.consultaCliente(request);
		CrmConsultaClienteResposta clienteResposta = new CrmConsultaClienteResposta();
		// Success is judged only by whether a customer comes back; the returned object holds no
		// customer data, just the error message or null.
		if (resposta.getCliente() == null) {
			clienteResposta.setMensagemErro("Falha ao cadastrar o cliente");
		}
		geraLog("resposta cadastro cpf("+cliente.getCpf()+") - :" + DaldanorGson.getGson().toJson(resposta));
		return clienteResposta;
	}

	@Override
	public String atualizaCliente(List<ConfigCrmCampoCadastroAtualiza> campo, CrmConsultaCliente cliente) {
		return null;
	}

	@Override
	public String enviaVenda(CrmVenda venda) {
		// With sale submission disabled, the sale's error is cleared and null is returned, the
		// same result as a successful submission.
		if (!config.isUtilizaServicoVendaEstorno()){
			venda.setErro(null);
			return null;
		}
		// A sale cancelled while still open is not sent, and its error field is left as it was.
		if(venda.isCanceladoAberto())
			return null;
		PropzVendaEnvioRequest vendaPropz = new PropzVendaEnvioRequest();
		// The session id is the transaction id set by consultaVenda; the customer is identified by
		// CPF/CNPJ and the sale by its COO.
		vendaPropz.setUuid(venda.getTransacaoId());
		vendaPropz.setCliente(venda.getCpfCnpj());
		vendaPropz.setVenda(new PropzVendaEnvio());
		vendaPropz.getVenda().setId(venda.getCoo());
		vendaPropz.getVenda().setCodigoLoja(config.getCodigoEmpresa());
		vendaPropz.getVenda().setNumeroPdv(String.valueOf(venda.getCodigoPdv()));
		vendaPropz.getVenda().setCodigoOperador(String.valueOf(venda.getCodigoOperador()));
		vendaPropz.getVenda().setData(formatoData.format(venda.getDataHora()));
		vendaPropz.getVenda().setValorBruto(venda.getValorBruto());
		vendaPropz.getVenda().setBloquearDesconto(0);
		for (CrmVendaItem itemVenda : venda.getItens()) {
			PropzVendaItemEnvio itemPropz = new PropzVendaItemEnvio();
			itemPropz.setId(itemVenda.getIndex());
			itemPropz.setEan(itemVenda.getEan());
			itemPropz.setQtde(itemVenda.getQtde());
			itemPropz.setValorUnitario(itemVenda.getValorUnitario());
			itemPropz.setUnidade(itemVenda.getSiglaUnidadeMedida());
			itemPropz.setBloquearDesconto(0);
			vendaPropz.getVenda().getItens().add(itemPropz);
		}
		// Payment lines are numbered from 1 in list order, so two finalizadoras become ids 1 and
		// 2.
		int itemFinalizadora = 1;
		for (CrmVendaFinaliz finalizadoraVenda : venda.getFinalizadoras()) {
			PropzVendaFinalizadora finalizadora = new PropzVendaFinalizadora();
			finalizadora.setId(itemFinalizadora);
			finalizadora.setFinalizadora(finalizadoraVenda.getTipo().toString());
			finalizadora.setBin(finalizadoraVenda.getBin());
			finalizadora.setValor(finalizadoraVenda.getValorLiquido());
			vendaPropz.getVenda().getFinalizadoras().add(finalizadora);
			itemFinalizadora++;
		}
		PropzVendaResponse resposta = (PropzVendaResponse) propz.enviaVenda(vendaPropz);
		// A non-blank error from the service is stored on the sale and returned; otherwise the
		// error is cleared and null is returned.
		if (!StringUtil.nullOrEmpty(resposta.getErro())) {
			venda.setErro(resposta.getErro());
		}
		else {
			venda.setErro(null);
		}
		return venda.getErro();
	}

	@Override
	public String estornaVenda(CrmVenda venda) {
		if(!config.isUtilizaServicoVendaEstorno())
			return null;
		return null;
	}

	@Override
	public CrmVenda consultaVenda(CrmVenda venda){
		// With offer lookup disabled, the sale comes back unchanged apart from a cleared error.
		if(!config.isUtilizaServicoConsultaOferta()) {
			venda.setErro(null);
			return venda;
		}
		// Each consultation starts a fresh transaction id, kept on the sale so that the later
		// enviaVenda sends the same id.
		venda.setTransacaoId(UUID.randomUUID().toString());
		PropzVendaConsultaRequest request = new PropzVendaConsultaRequest();
		PropzVendaConsulta requestVenda = new PropzVendaConsulta();
		requestVenda.setId(venda.getCoo());
		requestVenda.setNumeroPdv(String.valueOf(venda.getCodigoPdv()));
		requestVenda.setCodigoLoja(String.format("%4d", venda.getCodigoLoja()));
		requestVenda.setData(formatoData.format(venda.getDataHora()));
		requestVenda.setCodigoOperador(String.valueOf(venda.getCodigoOperador()));
		requestVenda.setBloquearDesconto(0);
		requestVenda.setValorBruto(venda.getValorBruto());
		for (CrmVendaItem item: venda.getItens()) {
			PropzVendaItem itemPropz = new PropzVendaItem();
			itemPropz.setId(item.getIndex());
			itemPropz.setQtde(item.getQtde());
			itemPropz.setUnidade(item.getSiglaUnidadeMedida());
			itemPropz.setValorUnitario(item.getValorUnitario());
			// Items without an EAN are identified by their internal code instead.
			itemPropz.setEan(StringUtil.nullOrEmpty(item.getEan()) ? item.getCodigo() : item.getEan());
			itemPropz.setBloquearDesconto(0);
			requestVenda.getItens().add(itemPropz);
		}
		request.setCliente(venda.getCpfCnpj());
		request.setVenda(requestVenda);
		request.setUuid(venda.getTransacaoId());
		PropzVendaConsultaResponse resposta = (PropzVendaConsultaResponse) propz.consultaPrecosCliente(request);
		// Subtotal discount and surcharge are reset before the response is read, so they end at
		// zero whether or not the service reports an error.
		venda.setDescontoSubTotal(0d);
		venda.setAcrescimoSubTotal(0d);
		if (!StringUtil.nullOrEmpty(resposta.getErro())) {
			venda.setErro(resposta.getErro());
		}
		else {
			// For each returned item, the discounts of its promotions are summed and their ids
			// joined with |. For example, promotions 4 (1.50) and 9 (0.50) give 2.00 and "4|9".
			// Only a positive total is written, to the sale item whose index equals the returned
			// id; items with no positive discount keep their previous values.
			for (PropzVendaItemEnvio item: resposta.getVenda().getItens()) {
				double desconto = 0;
				String promocoes = "";
				for (PropzVendaPromocaoItem itemDesconto: item.getPromocoes()) {
					desconto += itemDesconto.getValorDesconto();
					promocoes += (StringUtil.nullOrEmpty(promocoes) ? "" : "|") + itemDesconto.getId();
				}
				if (desconto > 0) {
					for (CrmVendaItem itemVenda : venda.getItens()) {
						if (itemVenda.getIndex() == item.getId()) {
							itemVenda.setCodigoPromocao(promocoes);
							itemVenda.setValorDesconto(desconto);
							break;
						}
					}
				}
			}
		}
		return venda;
	}

	@Override
	public String enviaResumoDiario(String jsonResumo) {
		return null;
	}

	@Override
	public String enviaCadastroMercadorias(List<CrmMercadoria> mercadorias) {
		return null;
	}

	@Override
	public CrmCashback resgateCashback(CrmVenda venda) {
		return null;
	}

	@Override
	public void estornaCashback(String cpfCnpj, String idTransacao) {}

	@Override
	public String confirmaCrm(CrmConsultaCliente cliente) {return null;}

	@Override
	public String enviaValeGas(CrmValeGas valeGas) {return null;}
}
