/*
 * Calls a REST service at the configured host with OAuth2 client-credential tokens and parses each
 * JSON reply into a caller-given class through DaldanorGson. getDados sends GET requests and
 * setDados sends POST requests with a JSON body. Both first ask isTokenExpired and, when it is
 * true, call getToken, which stores the token in tokenResponse so later calls reuse it. Each
 * request builds a fresh Conexao and ConexaoParam and sends a Bearer Authorization header.
 */
package daldanor.integracao.bluesoft;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.conexao.Conexao;
import daldanor.conexao.ConexaoParam;
import daldanor.conexao.TipoRequisicao;
import daldanor.integracao.plugin.config.ConfigServicoApiBluesoft;

import com.google.gson.JsonSyntaxException;

import java.time.LocalDateTime;
import java.util.concurrent.atomic.AtomicReference;

public class DaldanorConexaoBlueSoft {

    /**
     * Last token parsed by getToken and shared by both request methods; it keeps its old value
     * when parsing throws, and becomes null when the reply parses to null.
     */
    private TokenRequest tokenResponse;
    private ConfigServicoApiBluesoft configuracao;
    private final String AUTHORIZATION = "Authorization";
    private final String PREFIXO_TOKEN = "Bearer ";
    /**
     * Both limits are passed unchanged to each data request; getToken does not set them, so token
     * requests keep ConexaoParam's own defaults.
     */
    private final int TEMPO_CONEXAO_LIMITE_BLUESOFT = 300;
    private final int TEMPO_LEITURA_LIMITE_BLUESOFT = 300;

    public DaldanorConexaoBlueSoft(ConfigServicoApiBluesoft config) {
        this.configuracao = config;
    }

    public <T> T getDados(String action, String parameters, Class<T> clazz) {
        return getDados(action, parameters, clazz, 1);
    }

    /**
     * Tentativa counts attempts from 1 and an eleventh call throws at once, so at most ten GET
     * requests go out, with a 10 second wait after each failed parse.
     */
    public <T> T getDados(String action, String parameters, Class<T> clazz, int tentativa) {

        if (tentativa > 10) {
            throw new EnvironmentException("Número máximo de tentativas excedido.");
        }

        // Mantém os parâmetros sem o prefixo "?" para as novas tentativas
        String parametrosOriginais = parameters;
        if (!StringUtil.nullOrEmpty(parameters)) {
            // For example, action "produtos" with parameters "loja=1" gives the path complement
            // "produtos?loja=1".
            parameters = "?" + parameters;
        }

        // Guarda o resultado na memória
        AtomicReference<T> resultHolder = new AtomicReference<>();
        // A token is fetched only when isTokenExpired says so; if getToken leaves it null, the
        // header step below fails inside the try and surfaces as EnvironmentException.
        TokenRequest newToken = isTokenExpired() ? getToken() : tokenResponse;

        String retornoInfoRequisicao = null;
        try {

            Conexao conexao = new Conexao(configuracao.getHostName(), TagPdv.API_ERP_BLUESOFT);

            ConexaoParam parametroApiBlueSoft = new ConexaoParam(TipoRequisicao.GET);
            parametroApiBlueSoft.setTempoConexaoLimite(TEMPO_CONEXAO_LIMITE_BLUESOFT);
            parametroApiBlueSoft.setTempoLeituraLimite(TEMPO_LEITURA_LIMITE_BLUESOFT);
            parametroApiBlueSoft.setComplemento(action + parameters);
            conexao.adicionaCabecalho(AUTHORIZATION, PREFIXO_TOKEN + newToken.getAccess_token());

            retornoInfoRequisicao = conexao.executaRequisicao(parametroApiBlueSoft);

            try {
                resultHolder.set(DaldanorGson.getGson().fromJson(retornoInfoRequisicao, clazz));
            } catch (JsonSyntaxException e) {
                // Only a JSON syntax error triggers a retry. The recursive call runs inside the
                // outer try, so any exception from a later attempt, including the attempt limit,
                // is caught there and wrapped again in EnvironmentException.
                Utils.sleep(10 * 1000);
                DaldanorLogger.error("Erro encontrado. Tentando novamente... Número de tentativa: " + tentativa);
                return this.getDados(action, parametrosOriginais, clazz, tentativa + 1);
            }
        } catch (Exception e) {
            // Any other failure is logged with the raw reply and rethrown without a retry; the
            // reply is null if the request itself threw.
            DaldanorLogger.error("Retorno BlueSoft que gera o erro: " + retornoInfoRequisicao, e);
            throw new EnvironmentException("Erro ao processar os dados", e);
        }

        return resultHolder.get();
    }

    /**
     * Posts dados as a JSON body to action and parses the reply into clazz, with no retry. A parse
     * error is rethrown as a RuntimeException whose message is the raw reply, and the outer catch
     * then wraps it in EnvironmentException.
     */
    public <T> T setDados(String action, String dados, Class<T> clazz) {

        // Guarda o resultado na memória
        AtomicReference<T> resultHolder = new AtomicReference<>();
        TokenRequest newToken = isTokenExpired() ? getToken() : tokenResponse;

        String retornoInfoRequisicao = null;
        try {

            Conexao conexao = new Conexao(configuracao.getHostName(), TagPdv.API_ERP_BLUESOFT);
            conexao.adicionaCabecalho("Content-Type", "application/json");

            ConexaoParam parametroApiBlueSoft = new ConexaoParam(TipoRequisicao.POST);
            parametroApiBlueSoft.setTempoConexaoLimite(TEMPO_CONEXAO_LIMITE_BLUESOFT);
            parametroApiBlueSoft.setTempoLeituraLimite(TEMPO_LEITURA_LIMITE_BLUESOFT);
            parametroApiBlueSoft.setRequest(dados);
            parametroApiBlueSoft.setComplemento(action);
            conexao.adicionaCabecalho(AUTHORIZATION, PREFIXO_TOKEN + newToken.getAccess_token());

            retornoInfoRequisicao = conexao.executaRequisicao(parametroApiBlueSoft);

            try {
                resultHolder.set(DaldanorGson.getGson().fromJson(retornoInfoRequisicao, clazz));
            } catch (JsonSyntaxException e) {
                DaldanorLogger.error("Retorno BlueSoft que gera o erro: " + retornoInfoRequisicao);
                throw new RuntimeException(retornoInfoRequisicao);
            }
        } catch (Exception e) {
            DaldanorLogger.error("Retorno BlueSoft que gera o erro: " + retornoInfoRequisicao, e);
            throw new EnvironmentException("Erro ao processar os dados", e);
        }

        return resultHolder.get();
    }

    /**
     * Requests a token at oauth2/token, passing the scope, grant type, client id and client secret
     * from configuration as query parameters. It tries up to three times when the reply is not
     * valid JSON or parses to null.
     */
    public TokenRequest getToken() {
        try {
            Conexao conexao = new Conexao(configuracao.getHostName(), TagPdv.API_ERP_BLUESOFT);
            ConexaoParam parametroApiBlueSoft = new ConexaoParam(TipoRequisicao.POST);
            String provisionalParameters = "?scope=switch.read&grant_type=client_credentials"
            		+ "&client_id=" + configuracao.getClientId()
            		+ "&client_secret=" + configuracao.getClientSecret();
            parametroApiBlueSoft.setComplemento("oauth2/token" + provisionalParameters);

            String retornoInfoToken;

            for (int tentativa = 1; tentativa <= 3; tentativa++) { // Laço de repetição para tentar realizar a consulta do token em caso de json inválido

                retornoInfoToken = conexao.executaRequisicao(parametroApiBlueSoft);

                try {
                	
                	tokenResponse = DaldanorGson.getGson().fromJson(retornoInfoToken, TokenRequest.class);
                	if (tokenResponse == null) {
                		throw new JsonSyntaxException("Sem conexão com a Bluesoft. Por favor, verifique a conexão de internet do computador");
                	}
                    break; // Sai do laço de repetição de 3 tentativas se converter corretamente
                } catch (JsonSyntaxException e) {

                    // The wait follows every failed attempt, the third included: 10, 20 and 30
                    // seconds, 60 seconds in all before giving up.
                    Utils.sleep((10 * 1000) * tentativa); // Espera intervalos de tempos de 10 em 10 segundos, aumentando conforme o número de tentativas
                    DaldanorLogger.error("Erro encontrado ao solicitar Token. Tentando novamente... Número de tentativa: " + tentativa + ": " + retornoInfoToken);
                }
            }

        } catch (Exception e) {
            // Request errors are only logged, so the caller gets whatever tokenResponse holds,
            // either the previous token or null.
            DaldanorLogger.error(e);
        }
        return tokenResponse;
    }

    /**
     * Returns true when there is no token or its start time or lifetime is unknown. Otherwise the
     * token counts as expired once now passes the start plus expires_in seconds; for example, a
     * start of 10:00:00 with 3600 expires after 11:00:00.
     */
    public boolean isTokenExpired() {
        if(tokenResponse == null || tokenResponse.getIncio() == null || tokenResponse.getExpires_in() == null) {
            return true;
        }
        LocalDateTime expirationTime =
                tokenResponse.getIncio().plusSeconds(tokenResponse.getExpires_in().intValue());

        return LocalDateTime.now().isAfter(expirationTime);
    }
}
