package daldanor.integracao.cupomverde.service;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.UtilEnv;
import daldanor.conexao.Conexao;
import daldanor.conexao.ConexaoParam;
import daldanor.conexao.TipoRequisicao;
import daldanor.entidades.Pdv;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.servicos.ConfigServicoCupomVerde;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.cupomverde.entidade.CupomVerdeResponse;
import daldanor.service.ConfigService;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

/**
 * Client of the Cupom Verde service (digital receipt): sends the fiscal receipt of a sale to the
 * customer's CPF, cancels it, and asks whether a CPF always wants the digital receipt. Calls POST
 * JSON to {hostAmbiente}/{endpoint} with the access token as bearer.
 */
public class CupomVerdeService {

	private static CupomVerdeService instance;

	private final ConfigServicoCupomVerde config;
	private final Conexao conexao;

	private CupomVerdeService(ConfigServicoCupomVerde config) {
		this.config = config;
		conexao = new Conexao(config.getHostAmbiente(), TagPdv.CRM);
		conexao.adicionaCabecalho("Content-Type", "application/json");
		conexao.adicionaCabecalho("Authorization", "Bearer " + config.getTokeAcesso());
	}

	/**
	 * Loads the Cupom Verde settings of the PDV, which getInstance serves from then on.
	 */
	public static CupomVerdeService get(Pdv pdv) {
		ConfigServicoCupomVerde config = ConfigService.getInstance().buscaConfigServico(pdv, TipoServico.CUPOM_VERDE).getConfigs();
		instance = new CupomVerdeService(config);
		return instance;
	}

	public static CupomVerdeService getInstance() {
		return instance;
	}

	public boolean opcaoCupomSempreVerde() {
		return config.isCupomSempreVerde();
	}

	public boolean informarMsgCupomVerdeTela() {
		return config.isRetornaMsgCupom();
	}

	public CupomVerdeResponse consultaCpf(String cpf) {
		JsonObject dados = new JsonObject();
		dados.addProperty("cpf", cpf);
		return executa("consulta", dados);
	}

	/**
	 * Sends the fiscal document of the sale (its key and, when kept, its XML in base 64).
	 */
	public CupomVerdeResponse enviaCupom(String cpf, Venda venda) {
		JsonObject dados = new JsonObject();
		dados.addProperty("cpf", cpf);
		dados.addProperty("chave", venda.getChaveCFe());
		dados.addProperty("coo", venda.getCoo());
		dados.addProperty("valor", venda.getValorLiquido());
		VendaSATNFCe fiscal = venda.getUltimoEnviadoSefaz();
		if (fiscal != null && fiscal.getArqCFeSAT() != null) {
			dados.addProperty("xml", UtilEnv.base64Encode(fiscal.getArqCFeSAT()));
		}
		return executa("cupom", dados);
	}

	/**
	 * Does nothing for a sale without a fiscal document sent.
	 */
	public CupomVerdeResponse cancelaCupom(VendaSATNFCe vendaSat) {
		if (vendaSat == null) {
			return null;
		}
		JsonObject dados = new JsonObject();
		dados.addProperty("chave", vendaSat.getChaveCFe());
		return executa("cupom/cancelamento", dados);
	}

	/**
	 * Never returns null: an unreadable answer becomes msgErro.
	 */
	private CupomVerdeResponse executa(String endpoint, JsonObject dados) {
		ConexaoParam param = new ConexaoParam(TipoRequisicao.POST);
		param.setComplemento(endpoint);
		param.setRequest(dados.toString());
		String retorno = conexao.executaRequisicao(param);
		DaldanorLogger.logDebugger(TagPdv.CRM, "Cupom Verde " + endpoint + " resp: " + retorno);
		CupomVerdeResponse resposta = null;
		try {
			resposta = DaldanorGson.getGson().fromJson(retorno, CupomVerdeResponse.class);
		} catch (JsonSyntaxException e) {
			DaldanorLogger.error(e);
		}
		if (resposta == null) {
			resposta = new CupomVerdeResponse();
			resposta.setMsgErro(retorno.isEmpty() ? "Sem resposta do Cupom Verde" : retorno);
		}
		return resposta;
	}
}
