/*
 * Sends a point of sale's customer and sale calls to the Propz CRM over HTTP: it looks up,
 * registers and updates customers, checks a ticket's prices and registers a sale. Each public
 * method builds a JSON body or query string, logs it, sends it through
 * getConexao().setComando(...).getRetorno(), logs the raw reply and parses it with DaldanorGson
 * into a response object. Failures are reported by putting the raw reply text into the response's
 * erro field; only consultaCliente throws a UserException instead. Any reply whose lowercased text
 * contains "status" anywhere counts as an error, even when it parsed cleanly.
 */
package daldanor.integracao.crm.propz;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;

import com.github.f4b6a3.uuid.UuidCreator;
import com.google.gson.JsonObject;

public class PropzService extends PropzConexao {
    /**
     * Keeps the host, credentials and company code in the fields inherited from PropzConexao for
     * later calls through getConexao().
     */
    public PropzService(String hostName, String usuario, String senha, String codigoEmpresa) {
        this.hostName = hostName;
        this.usuario = usuario;
        this.senha = senha;
        this.codigoEmpresa = codigoEmpresa;
    }

    /**
     * POSTs the customer request to the loyalty-state endpoint and returns the parsed state. It is
     * the only method here that throws on an error reply rather than marking erro.
     */
    public PropzClienteConsultaResponse consultaCliente(PropzRequest request) {
        String endereco = "/retail/pos/loyalty-program-state/v2", retornoString;

        PropzClienteConsultaResponse retornoObjeto = new PropzClienteConsultaResponse();
        String dados = DaldanorGson.getGson().toJson(request);

        logCrm(endereco + " \n body: " + dados);

        retornoString = this.getConexao().setComando(PropzConexao.TipoRequest.POST, endereco, dados).getRetorno();

        logCrm(endereco + "  \n resp: " + retornoString);

        try {
            // An empty reply keeps the empty object built above. If parsing fails, that object is
            // kept too and the raw reply becomes its error text.
            PropzClienteConsultaResponse resposta = DaldanorGson.getGson().fromJson(retornoString, PropzClienteConsultaResponse.class);
            if(resposta != null) {
                retornoObjeto = resposta;
            }
            retornoObjeto.setErro(null);
        } catch(Exception e) {
            DaldanorLogger.error(e);
            retornoObjeto.setErro(retornoString);
        }

        // This runs after parsing, so a reply such as {"Status":400} throws even though it parsed.
        // Because the text is lowercased first, "STATUS" and "status" both match.
        if(retornoString.toLowerCase().contains("status")) {
            throw new UserException("Erro na consulta do cliente no CRM da Propz");
        }

        return retornoObjeto;
    }

    /**
     * Looks up a user by customerId, with properties expanded, using a GET. The result is a
     * PropzConsultaCliente returned as its PropzResponse supertype, so callers must cast it to
     * read the customer fields.
     */
    public PropzResponse consultaClienteAtualizar(String cpf) {
        String endereco = "/users/", dados, retornoString;

        PropzConsultaCliente retornoObjeto = new PropzConsultaCliente();
        // The cpf is concatenated into the query exactly as passed, with no encoding. With cpf 123
        // the string is ?property=customerId&value=123&expand=properties.
        dados = "?property=customerId&value=" + cpf + "&expand=properties";

        logCrm(endereco + " \n body: " + dados);

        retornoString = this.getConexao().setComando(PropzConexao.TipoRequest.GET, endereco, dados).getRetorno();

        logCrm(endereco + "  \n resp: " + retornoString);

        try {
            retornoObjeto = DaldanorGson.getGson().fromJson(retornoString, PropzConsultaCliente.class);
            retornoObjeto.setErro(null);

        } catch(Exception e) {
            retornoObjeto.setErro(retornoString);
        }

        // A reply that parsed cleanly but mentions "status" still gets the raw text as its erro,
        // overriding the null set inside the try.
        if(retornoString.toLowerCase().contains("status")) {
            retornoObjeto.setErro(retornoString);
        }

        return retornoObjeto;
    }

    public PropzResponse cadastroCliente(PropzRequest cadastro) {
        // A new time-based UUID is made on every call, so each registration PUTs to a fresh
        // /users/{uuid} path.
        String endereco = "/users/" + UuidCreator.getTimeBased().toString(), retornoString;

        PropzResponse retornoObjeto = new PropzResponse();
        // The request is serialized and then parsed back into a JsonObject so that the sessionId
        // key can be removed before sending. Sending the serialized string directly would keep
        // that key.
        JsonObject json = DaldanorGson.getGson().fromJson(DaldanorGson.getGson().toJson(cadastro),  JsonObject.class);
        json.remove("sessionId");
        String dados = json.toString();

        logCrm(endereco + " \n body: " + dados);

        retornoString = this.getConexao().setComando(PropzConexao.TipoRequest.PUT, endereco, dados).getRetorno();

        logCrm(endereco + "  \n resp: " + retornoString);

        try {
            PropzResponse resposta = DaldanorGson.getGson().fromJson(retornoString, PropzResponse.class);
            if(resposta != null) {
                retornoObjeto = resposta;
            }
            retornoObjeto.setErro(null);
        } catch(Exception e) {
            retornoObjeto.setErro(retornoString);
        }

        if(retornoString.toLowerCase().contains("status")) {
            retornoObjeto.setErro(retornoString);
        }

        return retornoObjeto;
    }

    public PropzResponse atualizaCliente(PropzRequest atualiza) {
        // The request must be a PropzCadastroCliente, or this cast throws ClassCastException. Its
        // stored uuid picks the user to update.
        String endereco = "/users/" + ((PropzCadastroCliente)atualiza).getUuid(), retornoString;

        PropzResponse retornoObjeto = new PropzResponse();
        JsonObject json = DaldanorGson.getGson().fromJson(DaldanorGson.getGson().toJson(atualiza),  JsonObject.class);
        json.remove("sessionId");
        String dados = json.toString();

        logCrm(endereco + " \n body: " + dados);

        // An update uses POST to the same /users/{uuid} path that registration reached with PUT.
        retornoString = this.getConexao().setComando(PropzConexao.TipoRequest.POST, endereco, dados).getRetorno();

        logCrm(endereco + "  \n resp: " + retornoString);

        try {
            PropzResponse resposta = DaldanorGson.getGson().fromJson(retornoString, PropzResponse.class);
            if(resposta != null) {
                retornoObjeto = resposta;
            }
            retornoObjeto.setErro(null);

        } catch(Exception e) {
            retornoObjeto.setErro(retornoString);
        }

        if(retornoString.toLowerCase().contains("status")) {
            retornoObjeto.setErro(retornoString);
        }

        return retornoObjeto;
    }

    /**
     * Sends the ticket to verify-purchase and returns a PropzVendaConsultaResponse, typed as
     * PropzResponse, that carries the customer and the priced ticket.
     */
    public PropzResponse consultaPrecosCliente(PropzVendaRequest consulta) {
        String endereco = "/retail/pos/verify-purchase/v2", retornoString;

        PropzVendaConsultaResponse retornoObjeto = new PropzVendaConsultaResponse();
        String dados = DaldanorGson.getGson().toJson(consulta);

        logCrm(endereco + " \n body: " + dados);

        retornoString = this.getConexao().setComando(PropzConexao.TipoRequest.POST, endereco, dados).getRetorno();

        logCrm(endereco + "  \n resp: " + retornoString);

        try {
            retornoObjeto = DaldanorGson.getGson().fromJson(retornoString, PropzVendaConsultaResponse.class);
            retornoObjeto.setErro(null);

        } catch(Exception e) {
            retornoObjeto.setErro(retornoString);
        }

        if(retornoString.toLowerCase().contains("status")) {
            retornoObjeto.setErro(retornoString);
        }

        return retornoObjeto;
    }

    /**
     * Registers a finished sale. Unlike the other methods, a successful parse does not clear erro
     * here.
     */
    public PropzResponse enviaVenda(PropzVendaRequest venda) {
        String endereco = "/retail/pos/register-purchase/v2", retornoString;

        PropzVendaResponse retornoObjeto = new PropzVendaResponse();
        String dados = DaldanorGson.getGson().toJson(venda);

        logCrm(endereco + " \n body: " + dados);

        retornoString = this.getConexao().setComando(PropzConexao.TipoRequest.POST, endereco, dados).getRetorno();

        logCrm(endereco + "  \n resp: " + retornoString);

        try {
            retornoObjeto = DaldanorGson.getGson().fromJson(retornoString, PropzVendaResponse.class);
        }catch(Exception e) {
            retornoObjeto.setErro(retornoString);
        }

        if(retornoString.toLowerCase().contains("status")) {
            retornoObjeto.setErro(retornoString);
        }

        // Gson returns null for an empty reply. In that case the caller gets a new, empty
        // PropzVendaResponse instead of null.
        if(retornoObjeto == null) {
            return new PropzVendaResponse();
        }

        return retornoObjeto;
    }

    /**
     * Every request and reply goes to the debug log under the CRM tag.
     */
    private void logCrm(String log) {
        DaldanorLogger.logDebugger(TagPdv.CRM, log);
    }
}
