/*
 * Talks to a remote workflow server over HTTP by POSTing JSON to three endpoints built from a
 * configured base URL: /controle, /acao and /evento. The constructor builds the three URLs once.
 * controle, doAcaoRemota and doNotificaEventoRemoto each send JSON through executaRequest and
 * parse the reply with WorkFlowGson. Every transport failure is logged as a warning and turned
 * into null. controle maps that null to an empty event list, and the other two pass it back to the
 * caller as a null reply.
 */
package daldanor.pdv.workflow;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.servicos.ConfigServicoWorkFlow;
import daldanor.pdv.workflow.vos.PacoteControle;
import daldanor.pdv.workflow.vos.PacoteReposta;
import daldanor.pdv.workflow.vos.PacoteRepostaControle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Serviço de workflow remoto baseado em HTTP
 */
public class WorkFlowHttpService extends WorkFlowServiceRemoto {

    private ConfigServicoWorkFlow servico;
    private int codigoLoja;
    private int codigoPdv;
    private URL urlControle;
    private URL urlAcao;
    private URL urlEvento;

    public WorkFlowHttpService(ConfigServicoWorkFlow servico, int codigoLoja, int codigoPdv) {
        super();
        this.servico = servico;
        this.codigoLoja = codigoLoja;
        this.codigoPdv = codigoPdv;
        criaUrls();
    }

    private void criaUrls() {
        try {
            urlControle = new URL(servico.getUrlBase() + "/controle");
            urlAcao = new URL(servico.getUrlBase() + "/acao");
            urlEvento = new URL(servico.getUrlBase() + "/evento");
        } catch (MalformedURLException e) {
            throw new EnvironmentException("URL base do serviço não está no padrão correto: " + servico.getUrlBase());
        }
    }

    /**
     * Returns the whole response body, or null after logging if preparing the connection, writing
     * the body, reading the status or reading the reply fails. Any status other than 200,
     * including other 2xx codes, also gives null.
     */
    private String executaRequest(URL url, String json) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json; utf-8");
            con.setRequestProperty("Accept", "application/json");

            // The token is sent as the raw Authorization value, with no scheme prefix added here.
            // An empty or null token sends no header at all.
            String token = servico.getToken();
            if (!StringUtil.nullOrEmpty(token)) {
                con.setRequestProperty("Authorization", token);
            }

            // Caps the connect wait and each read wait at 10000 ms. A timeout raises an
            // IOException, which is logged below and yields null.
            con.setConnectTimeout(10000); // 10s
            con.setReadTimeout(10000);

            // Required before getOutputStream can be used to send the JSON body.
            con.setDoOutput(true);
        } catch (IOException e) {
            DaldanorLogger.warn("WorkFlowHttpService: falha ao preparar URL: " + servico.getUrlBase(), e);
            return null;
        }

        try (OutputStream os = con.getOutputStream()) {
            byte[] input = json.getBytes("utf-8");
            os.write(input, 0, input.length);
            os.flush();
        } catch (IOException e) {
            DaldanorLogger.warn("WorkFlowHttpService: falha ao conectar ao servidor remoto: " + servico.getUrlBase(), e);
            return null;
        }

        try {
            if (con.getResponseCode() != 200) {
                DaldanorLogger.warn("WorkFlowHttpService: servidor remoto retornou erro HTTP <" + con.getResponseCode() + ">: " + servico.getUrlBase());
                con.disconnect();
                return null;
            }
        } catch (IOException e) {
            DaldanorLogger.warn("WorkFlowHttpService: falha ao pegar código de retorno: " + servico.getUrlBase(), e);
            return null;
        }

        // Each line is trimmed and the lines are joined with no separator, so a pretty-printed
        // JSON reply arrives as one compact line.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"))) {
            StringBuilder response = new StringBuilder();
            String responseLine = null;
            while ((responseLine = br.readLine()) != null) {
                response.append(responseLine.trim());
            }
            return response.toString();
        } catch (IOException e) {
            DaldanorLogger.warn("WorkFlowHttpService: falha ao ler dados de retorno: " + servico.getUrlBase(), e);
            return null;
        }
    }

    /**
     * Sends the store and PDV codes and returns the events the server lists. An unreachable
     * server, or a reply with a non-empty erro field, yields an empty list, so callers see no
     * events instead of an error.
     */
    @Override
    protected List<WorkFlowEvento> controle() {
        PacoteControle pct = new PacoteControle();
        pct.setCodigoLoja(codigoLoja);
        pct.setCodigoPdv(codigoPdv);
        String json = WorkFlowGson.getGson().toJson(pct);
        String resp = executaRequest(urlControle, json);
        if (resp == null) {
            return new ArrayList<>();
        }
        PacoteRepostaControle pr = WorkFlowGson.getGson().fromJson(resp, PacoteRepostaControle.class);
        if(!StringUtil.nullOrEmpty(pr.getErro())){
            DaldanorLogger.warn("WorkFlowHttpService: falha ao solicitar <controle> com erro: "+ pr.getErro() + ": " + servico.getUrlBase());
            return new ArrayList<>();
        }
        return pr.getEventos();
    }

    /**
     * Shared by action and event calls, which differ only in the target URL. A null result means
     * the request failed, not that the server answered with nothing.
     */
    private PacoteReposta acaoOuEvento(URL url, String json) {
        String resp = executaRequest(url, json);
        if (resp == null) {
            return null;
        }
        PacoteReposta pr = WorkFlowGson.getGson().fromJson(resp, PacoteReposta.class);
        return pr;
    }

    @Override
    protected PacoteReposta doAcaoRemota(String json) {
        return acaoOuEvento(urlAcao, json);
    }

    @Override
    protected PacoteReposta doNotificaEventoRemoto(String json) {
        return acaoOuEvento(urlEvento, json);
    }

    @Override
    public String getAlias() {
        return servico.getAlias();
    }
}
