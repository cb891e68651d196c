/*
 * Base for the Merca Facil CRM clients: subclasses implement the seven operations and reach the
 * server through getConexao. getConexao returns a builder: its setComando opens an
 * HttpURLConnection, and the MontaRetorno it returns sends the body and reads the reply as a
 * string. The connection, HTTP method and body are kept in fields of the outer instance, so
 * setComando must run before getRetorno, and two requests on one instance must not interleave.
 * cadastroProdutoResponse reshapes product replies before decoding them.
 */
package daldanor.integracao.crm.mercafacil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public abstract class MercaFacilConexao {
    /**
     * Prefix of every request URL; it is trimmed and joined to the endpoint path with a slash.
     */
    protected String hostName;
    /**
     * Sent, trimmed, as the Authorization header value on every request.
     */
    protected String usuario;
    protected String senha;
    protected String chaveAutenticacao;
    /**
     * Set by setComando and read by getRetorno; every builder this instance hands out shares it,
     * as it shares the two fields below.
     */
    private TipoRequest tipoRequest;
    private HttpURLConnection conexao;
    private String dadosRequest;

    public enum TipoRequest {
        GET,
        POST,
        PUT
    }

    public abstract MercaFacilResponse consultaCliente(MercaFacilRequest request);
    public abstract MercaFacilVendaConsultaResponse consultaPrecosCliente(MercaFacilRequest request);
    public abstract MercaFacilResponse enviaVenda(MercaFacilRequest request);
    public abstract String aplicaDescontos(MercaFacilRequest request);
    public abstract MercaFacilVendaResponse estornaVenda(MercaFacilRequest request);
    public abstract MercaFacilCadastroProdutoResponse cadastroProduto(MercaFacilRequest request);
    public abstract MercaFacilVendaResponse cancelaTransacaoVenda(MercaFacilRequest request);


    /**
     * A missing hostName or usuario, as checked by StringUtil.nullOrEmpty, raises a UserException
     * before any URL is built.
     */
    // A single error text under errors is carried as a one-item list.
    protected MercaFacilCadastroProdutoResponse cadastroProdutoResponse(String retornoString) {
        // Parses to a JSON tree first so the errors member can be rewritten; a null tree, which
        // Gson gives for an empty reply, skips the rewrite and decodes to null.
        JsonObject retornoJson = DaldanorGson.getGson().fromJson(retornoString, JsonObject.class);
        if (retornoJson != null && retornoJson.has("errors") && retornoJson.get("errors").isJsonPrimitive()) {
            JsonArray erros = new JsonArray();
            // Example: {"errors":"bad sku"} becomes {"errors":["bad sku"]} before decoding into
            // MercaFacilCadastroProdutoResponse; an errors array or object is left as it is.
            erros.add(retornoJson.get("errors"));
            retornoJson.add("errors", erros);
        }
        return DaldanorGson.getGson().fromJson(retornoJson, MercaFacilCadastroProdutoResponse.class);
    }

    protected MontaConezao getConexao() {
        // The hostName/usuario pair is checked with StringUtil.nullOrEmpty, and a UserException is
        // raised when it reports them missing, before any connection exists.
        if (StringUtil.nullOrEmpty(hostName, usuario)) {
            throw new UserException("Não foi encontrado as configurações para conexão com o CRM Merca Facil.");
        }
        // Each call builds a new MontaConezao, but every one of them writes the same outer fields.
        return new MontaConezao();
    }

    /**
     * First step of a request: keeps the endpoint path and fills the outer method, body and
     * connection.
     */
    class MontaConezao {
        private String complemento;

        /**
         * Stores the path, body and method, opens the connection and returns the reply reader;
         * nothing is sent until getRetorno. The method is stored before criarConexao because
         * criarConexao reads it.
         */
        public MontaRetorno setComando(TipoRequest tipoRequest, String complemento, String dados) {
            this.complemento = complemento;
            dadosRequest = dados;
            MercaFacilConexao.this.tipoRequest = tipoRequest;
            criarConexao();
            return new MontaRetorno();
        }

        private void criarConexao() {
            try {
                // Example: hostName " h " and complemento "v1/coupons" give "h/v1/coupons".
                URL url = new URL(hostName.trim() + "/" + complemento.trim());
                conexao = (HttpURLConnection) url.openConnection();
                conexao.setRequestMethod(tipoRequest.toString());
                // Only POST and PUT turn output on, and getRetorno tests this flag before writing,
                // so a body passed with GET is never sent.
                conexao.setDoOutput(tipoRequest == TipoRequest.POST || tipoRequest == TipoRequest.PUT);
                conexao.setRequestProperty("Content-Type", "application/json");
                conexao.setRequestProperty("Authorization", usuario.trim());
            } catch (IOException e) {
                // Opening failures surface as the unchecked ApplicationException.
                throw new ApplicationException(e);
            }
        }
    }

    class MontaRetorno {
        public String getRetorno() {
            try {
                // The body is written in UTF-8 only when output is on; a null body still opens and
                // closes the stream, so an empty body is sent.
                if (conexao.getDoOutput()) {
                    OutputStream os = conexao.getOutputStream();
                    OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8);
                    if (dadosRequest != null) {
                        osw.write(dadosRequest);
                    }
                    osw.flush();
                    osw.close();
                    os.close();
                }
                conexao.connect();
                StringBuilder output = new StringBuilder();
                // Accepted pairs are POST with 201 or 200, PUT with 201, and GET with 200. Any
                // other pair goes to the else branch, such as a PUT answered with 200 or any 4xx
                // or 5xx status.
                if (conexao.getResponseCode() == HttpURLConnection.HTTP_CREATED && tipoRequest == TipoRequest.POST
                        || conexao.getResponseCode() == HttpURLConnection.HTTP_OK && tipoRequest == TipoRequest.POST
                        || conexao.getResponseCode() == HttpURLConnection.HTTP_CREATED && tipoRequest == TipoRequest.PUT
                        || conexao.getResponseCode() == HttpURLConnection.HTTP_OK && tipoRequest == TipoRequest.GET
                ) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conexao.getInputStream(), StandardCharsets.UTF_8));
                    String linha;
                    // readLine drops line breaks, so a reply spread over several lines comes back
                    // joined on one line.
                    while ((linha = br.readLine()) != null) {
                        output.append(linha);
                    }
                    conexao.disconnect();
                    return output.toString();
                } else {
                    // Instead of throwing, returns text that puts the status under errors, e.g.
                    // "...resposta: 500", so callers that decode it find the failure in the error
                    // field.
                    return "{errors: 'Falha ao conectar ao servidor CRM com resposta: " + conexao.getResponseCode() + "'}";
                }
            } catch (IOException e) {
                throw new ApplicationException(e);
            } finally {
                // Runs on success, on the error branch and after an IOException, so the connection
                // is released on every path.
                conexao.disconnect();
            }
        }
    }
}
