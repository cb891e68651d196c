/*
 * Client for the Volte Sempre discount service, created once as a lazy singleton from the PDV's
 * VOLTE_SEMPRE service config. The first get() sets up one Conexao with JSON, bearer-token and
 * idCanal headers, then fetches the eligible EANs that later filter sale items. bloqueiaCredito
 * releases any block code held in the work cookie, posts the eligible items and parses the reply.
 * consomeCredito and desbloqueiaCredito each send a block code as a PUT path segment. Every call
 * shares the one Conexao and the one eans list.
 */
package daldanor.integracao.voltesempre;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.conexao.Conexao;
import daldanor.conexao.ConexaoParam;
import daldanor.conexao.TipoRequisicao;
import daldanor.controller.TipoWorkCookie;
import daldanor.entidades.Loja;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoVolteSempre;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.voltesempre.entitdade.MercadoriaDescontoRequest;
import daldanor.integracao.voltesempre.entitdade.VolteSempreCreditoRequest;
import daldanor.integracao.voltesempre.entitdade.VolteSempreCreditoResponse;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.ConfigService;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class VolteSempreService {

    /**
     * Set only inside get(), from the service config; they are not read again after the connection
     * headers are built.
     */
    private String hostName;
    private String token;
    private static VolteSempreService instance;
    private Conexao conexao;
    /**
     * EANs of the products that qualify for a discount, filled by recuperaMercadoriasElegiveis.
     */
    private List<String> eans;

    public static VolteSempreService get() {
        if (instance == null) {
            ConfigServico servico = ConfigService.getInstance().buscaConfigServico(PdvDaldanor.get().getPdv(), TipoServico.VOLTE_SEMPRE);
            // If buscaConfigServico returns null or another config type, this line throws before
            // instance is assigned, so the next get() tries again.
            ConfigServicoVolteSempre configs = (ConfigServicoVolteSempre) servico.getConfigs();
            instance = new VolteSempreService();
            instance.hostName = configs.getHostAmbiente();
            instance.token = configs.getTokeAcesso();
            // The list starts empty, so a blank or failed fetch leaves no item eligible.
            instance.eans = new ArrayList<>();

            instance.conexao = new Conexao(instance.hostName, TagPdv.VOLTE_SEMPRE);
            instance.conexao.adicionaCabecalho("Content-Type", "application/json");
            instance.conexao.adicionaCabecalho("Authorization", "Bearer " + instance.token);
            // When no store is configured, the idCanal header is sent with an empty value rather
            // than left out.
            instance.conexao.adicionaCabecalho("idCanal", configs.getLoja() != null ? configs.getLoja() : "");
            // O token de acesso fica fora do log
            DaldanorLogger.logDebugger(TagPdv.VOLTE_SEMPRE, "Configurações: host " + configs.getHostAmbiente() + ", loja " + configs.getLoja());

            // Runs after conexao is set, because the fetch uses it; the first caller of get() pays
            // for this network round trip.
            instance.recuperaMercadoriasElegiveis();
        }

        return instance;
    }

    private void recuperaMercadoriasElegiveis() {
        ConexaoParam param = new ConexaoParam(TipoRequisicao.GET);
        param.setComplemento("/volte-sempre-rest/aplicar-desconto/recuperar-produtos");
        String retorno = conexao.executaRequisicao(param);

        DaldanorLogger.logDebugger(TagPdv.VOLTE_SEMPRE, "Recuperando produtos elegíveis, retorno: " + retorno);

        if (StringUtil.nullOrEmpty(retorno)) {
            return;
        }

        // A reply whose text contains "message" anywhere is treated as an error body and leaves
        // eans unchanged. Any other reply is parsed as a JSON array of strings, such as ["A","B"].
        boolean erro = retorno.contains("message");
        if (!erro) {
            try {
                eans = DaldanorGson.getGson().fromJson(retorno, new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                // On malformed JSON the previous eans list is kept.
                DaldanorLogger.error("Erro ao receber o retorno dos eans", e);
            }
        }
    }

    /**
     * Never returns null: if the reply is empty, null or unparseable, the result is an empty
     * response with no block code.
     */
    public VolteSempreCreditoResponse bloqueiaCredito(Venda venda, String cpf) {
        // A block code stored in the work cookie by an earlier call is released first, so a
        // repeated call does not leave the earlier block open on the server.
        JsonElement valor = PdvDaldanor.get().getWorkCookieValor(TipoWorkCookie.VOLTE_SEMPRE_COD_BLOQUEIO);
        if (valor != null) {
            desbloqueiaCredito(valor.getAsString());
        }

        Loja loja = PdvDaldanor.get().getPdv().getLoja();
        VolteSempreCreditoRequest request = criaRequest(venda, cpf, loja);
        String reqJson = DaldanorGson.getGson().toJson(request);
        DaldanorLogger.logDebugger(TagPdv.VOLTE_SEMPRE, "Request - Bloquear crédito: " + reqJson);

        ConexaoParam param = new ConexaoParam(TipoRequisicao.POST);
        param.setComplemento("/volte-sempre-rest/aplicar-desconto/bloquear-credito");
        param.setRequest(reqJson);
        String retorno = conexao.executaRequisicao(param);
        DaldanorLogger.logDebugger(TagPdv.VOLTE_SEMPRE, "Response - Bloquear crédito: " + retorno);

        VolteSempreCreditoResponse respo = new VolteSempreCreditoResponse();
        try {
            VolteSempreCreditoResponse lido = DaldanorGson.getGson().fromJson(retorno, VolteSempreCreditoResponse.class);
            if (lido != null) {
                respo = lido;
            }
        } catch (JsonSyntaxException e) {
            // For non-JSON replies, only text containing "bloqueio em andamento" is kept as the
            // message; any other such reply gives an empty response.
            if (retorno.contains("bloqueio em andamento")) {
                respo.setMensagem(retorno);
            }
        }

        return respo;
    }

    /**
     * Builds the request from the eligible, non-cancelled sale items; valorTotal is the sum of
     * their net values.
     */
    private VolteSempreCreditoRequest criaRequest(Venda venda, String cpf, Loja loja) {
        double valorTotal = 0;
        final List<MercadoriaDescontoRequest> mercs = new ArrayList<>();
        for (VendaItem vendaItem : venda.getItens()) {
            // An item qualifies only if the code typed at the till exactly matches one of the
            // eligible EANs.
            if (eans.contains(vendaItem.getCodigoInformado()) && !vendaItem.isCancelado()) {
                MercadoriaDescontoRequest merc = new MercadoriaDescontoRequest();
                merc.setEan(vendaItem.getCodigoInformado());
                // The quantity is truncated to an int while the unit price uses the full quantity.
                // For example, qtde 2.5 with net value 10.00 sends quantity 2 and unit price 4.0.
                merc.setQtde((int) vendaItem.getQtde());
                merc.setValorUnitario(vendaItem.getValorLiquido() / vendaItem.getQtde());
                valorTotal += vendaItem.getValorLiquido();
                mercs.add(merc);
            }
        }

        VolteSempreCreditoRequest request = new VolteSempreCreditoRequest();
        request.setCpfCliente(cpf);
        request.setCnpjLoja(loja.getCnpj());
        // The store code is turned into text and passed to Utl.lpad with '0' and width 3.
        request.setCodigoLoja(Utl.lpad(loja.getCodigo() + "", '0', 3));
        request.setMercadorias(mercs);
        request.setValorTotal(valorTotal);

        return request;
    }

    /**
     * The server reply is only logged; the caller gets no result or status.
     */
    public void desbloqueiaCredito(String credito) {
        DaldanorLogger.logDebugger(TagPdv.VOLTE_SEMPRE, "Request - Desbloquear crédito: " + credito);
        ConexaoParam param = new ConexaoParam(TipoRequisicao.PUT);
        param.setComplemento("/volte-sempre-rest/aplicar-desconto/desbloquear-credito/" + credito);
        String retorno = conexao.executaRequisicao(param);
        DaldanorLogger.logDebugger(TagPdv.VOLTE_SEMPRE, "Response - Desbloquear crédito: " + retorno);
    }

    /**
     * Turns a blocked credit into a consumed one. As with the release call, the reply is only
     * logged.
     */
    public void consomeCredito(String credito) {
        DaldanorLogger.logDebugger(TagPdv.VOLTE_SEMPRE, "Request - Consumir crédito: " + credito);
        ConexaoParam param = new ConexaoParam(TipoRequisicao.PUT);
        param.setComplemento("/volte-sempre-rest/aplicar-desconto/consumir-credito-bloqueado/" + credito);
        String retorno = conexao.executaRequisicao(param);
        DaldanorLogger.logDebugger(TagPdv.VOLTE_SEMPRE, "Response - Consumir crédito: " + retorno);
    }

    /**
     * Replaces a null list with an empty one, so callers always get a list.
     */
    public List<String> getEans() {
        if (eans == null) {
            eans = new ArrayList<>();
        }
        return eans;
    }
}
