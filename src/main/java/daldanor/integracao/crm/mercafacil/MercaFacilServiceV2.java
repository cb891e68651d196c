/*
 * V2 client built around a CRM transaction. consultaCliente starts one and returns its id, and
 * consultaPrecosCliente applies prices within it, starting one first when the id or document is
 * missing. enviaVenda confirms discounts and posts the coupon, and cancelaTransacaoVenda cancels
 * the transaction. Missing transaction ids and documents are sent as "0", and every request and
 * reply is written to the debug log through logCrm.
 */
package daldanor.integracao.crm.mercafacil;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;

import com.google.gson.JsonObject;

public class MercaFacilServiceV2 extends MercaFacilConexao {

    public MercaFacilServiceV2(String hostName, String usuario, String senha) {
        this.hostName = hostName;
        this.usuario = usuario;
        this.senha = senha;
    }

    @Override
    public MercaFacilResponse consultaCliente(MercaFacilRequest consulta) {
        String endereco = "v2/transaction/start";
        MercaFacilConsultaClienteResponse retorno = new MercaFacilConsultaClienteResponse();
        String dados = DaldanorGson.getGson().toJson(consulta);
        // A blank id is removed from the body rather than sent, so start receives no
        // transaction_id key; an id that is present is kept.
        if (StringUtil.nullOrEmpty(consulta.getTransacaoId())) {
            JsonObject rm = DaldanorGson.getGson().fromJson(dados, JsonObject.class);
            rm.remove("transaction_id");
            dados = DaldanorGson.getGson().toJson(rm);
        }
        logCrm(endereco + " \n body: " + dados);
        String retornoString = getConexao().setComando(TipoRequest.POST, endereco, dados).getRetorno();
        logCrm("resp = " + retornoString);
        // Gson returns null for an empty reply, and this method passes that null on;
        // consultaPrecosCliente handles it.
        try {
            retorno = DaldanorGson.getGson().fromJson(retornoString, MercaFacilConsultaClienteResponse.class);
        } catch (Exception e) {
            DaldanorLogger.error(e);
            retorno.setErro("Erro na conversão do JSON");
        }
        return retorno;
    }

    @Override
    public MercaFacilVendaConsultaResponse consultaPrecosCliente(MercaFacilRequest consulta) {
        // Starts a transaction first when either the document or the transaction id is blank.
        if (StringUtil.nullOrEmpty(consulta.getCpfCnpj()) || StringUtil.nullOrEmpty(consulta.getTransacaoId())) {
            MercaFacilRequest req = new MercaFacilConsultaClienteRequest();
            // Example: a blank document and blank id send client_id "0" with no transaction_id; if
            // the reply has no error and its transaction id is "T1", consulta leaves with "0" and
            // "T1".
            String cnpj = StringUtil.nullOrEmpty(consulta.getCpfCnpj()) ? "0" :
                    consulta.getCpfCnpj();
            req.setCpfCnpj(cnpj);
            if (!StringUtil.nullOrEmpty(consulta.getTransacaoId())) {
                req.setTransacaoId(consulta.getTransacaoId());
            }
            MercaFacilResponse resp = consultaCliente(req);
            // A null reply is replaced by an error response so the cast and getErro below still
            // work.
            if (resp == null) {
                resp = new MercaFacilConsultaClienteResponse();
                resp.setErro("Erro na conversão do JSON");
            }
            // The cast holds because consultaCliente here returns a
            // MercaFacilConsultaClienteResponse or null, and null was replaced above.
            req.setTransacaoId(((MercaFacilConsultaClienteResponse) resp).getTransacaoId());
            // On a start error, consulta keeps its own values and the apply call still goes ahead.
            if (resp.getErro() == null) {
                consulta.setTransacaoId(req.getTransacaoId());
                consulta.setCpfCnpj(req.getCpfCnpj());
            }
        }
        String endereco = "v2/transaction/apply";
        // Covers the error case above, where no document was copied back.
        if (StringUtil.nullOrEmpty(consulta.getCpfCnpj())) {
            consulta.setCpfCnpj("0");
        }

        MercaFacilVendaConsultaResponse retorno = new MercaFacilVendaConsultaResponse();
        String dados = DaldanorGson.getGson().toJson(consulta);
        JsonObject rm = DaldanorGson.getGson().fromJson(dados, JsonObject.class);
        // coupon is not part of the apply body.
        rm.remove("coupon");
        dados = DaldanorGson.getGson().toJson(rm);
        logCrm(endereco + " \n body: " + dados);
        String retornoString = getConexao().setComando(TipoRequest.POST, endereco, dados).getRetorno();
        logCrm("resp = " + retornoString);
        try {
            retorno = DaldanorGson.getGson().fromJson(retornoString, MercaFacilVendaConsultaResponse.class);
        } catch (Exception e) {
            DaldanorLogger.error(e);
            retorno.setErro("Erro na conversão do JSON");
        }
        return retorno;
    }

    @Override
    public MercaFacilResponse enviaVenda(MercaFacilRequest venda) {

        // Confirms the transaction first. A null or empty result, or "I" for a sale without
        // discount, lets the coupon go out; any other text is returned as the error.
        String retorno = aplicaDescontos(venda);
        if (StringUtil.nullOrEmpty(retorno) || retorno.equals("I")) {
            String endereco = "v2/coupons";
            if (StringUtil.nullOrEmpty(venda.getTransacaoId())) {
                // Changes the caller's request, so the coupon body carries transaction_id "0".
                venda.setTransacaoId("0");
            }

            String dados = DaldanorGson.getGson().toJson(venda);
            JsonObject removeDescontos = DaldanorGson.getGson().fromJson(dados, JsonObject.class);
            // The discount record is only used for confirmation and is dropped from the coupon
            // body.
            removeDescontos.remove("descontoAplicado");
            dados = DaldanorGson.getGson().toJson(removeDescontos);
            logCrm(endereco + " \n body: " + dados);
            String retornoString = getConexao().setComando(TipoRequest.POST, endereco, dados).getRetorno();
            logCrm("resp = " + retornoString);

            return DaldanorGson.getGson().fromJson(retornoString, MercaFacilVendaResponse.class);

        } else {
            MercaFacilResponse response = new MercaFacilResponse();
            response.setErro(retorno);
            return response;
        }
    }

    @Override
    public String aplicaDescontos(MercaFacilRequest venda) {

        // The cast requires a MercaFacilVendaRequest; without a discount, no call is made and "I"
        // is returned.
        if (((MercaFacilVendaRequest) venda).temDesconto()) {
            String endereco = "v2/transaction/confirm";
            logCrm(endereco + " \n body: " + getTransactionIdJson(venda.getTransacaoId()));

            // The body is only the transaction id.
            String retornoString = getConexao().setComando(TipoRequest.POST, endereco,
                    getTransactionIdJson(venda.getTransacaoId())).getRetorno();
            logCrm("resp = " + retornoString);

            try {
                MercaFacilResponse retornoObjeto = DaldanorGson.getGson().fromJson(retornoString, MercaFacilResponse.class);
                // Returns the errors text, null when absent, or the parse exception message.
                return retornoObjeto.getErro();
            } catch (Exception e) {
                DaldanorLogger.error(e);
                return e.getMessage();
            }
        } else {
            return "I";
        }
    }

    private String getTransactionIdJson(String transacaoId) {
        // Example: null or "" gives {"transaction_id":"0"}, and "T1" gives
        // {"transaction_id":"T1"}.
        String id = StringUtil.nullOrEmpty(transacaoId) ? "0" : transacaoId;
        JsonObject obj = new JsonObject();
        obj.addProperty("transaction_id", id);
        return obj.toString();
    }

    @Override
    public MercaFacilVendaResponse estornaVenda(MercaFacilRequest venda) {
        String endereco = "v2/coupons-cancellation";

        JsonObject obj = new JsonObject();
        // Only the coupon number is sent, and the cast requires a MercaFacilVendaRequest.
        obj.addProperty("coupon", ((MercaFacilVendaRequest) venda).getCoo());

        String dados = obj.toString();
        logCrm(endereco + " \n body: " + dados);

        String retornoString = getConexao().setComando(TipoRequest.POST, endereco, dados).getRetorno();
        logCrm("resp = " + retornoString);

        // No discount confirmation runs before this refund.
        return DaldanorGson.getGson().fromJson(retornoString, MercaFacilVendaResponse.class);

    }

    @Override
    public MercaFacilCadastroProdutoResponse cadastroProduto(MercaFacilRequest produtos) {
        String endereco = "v2/products";
        String dados = DaldanorGson.getGson().toJson(produtos);
        JsonObject rm = DaldanorGson.getGson().fromJson(dados, JsonObject.class);
        // Product identifiers are stripped, and the reply's errors are normalized by
        // cadastroProdutoResponse.
        rm.remove("client_id");
        rm.remove("transaction_id");
        dados = DaldanorGson.getGson().toJson(rm);
        logCrm(endereco + " \n body: " + dados);
        String retornoString = getConexao().setComando(TipoRequest.POST, endereco, dados).getRetorno();
        logCrm(endereco + "resp = " + retornoString);

        return cadastroProdutoResponse(retornoString);
    }

    @Override
    public MercaFacilVendaResponse cancelaTransacaoVenda(MercaFacilRequest venda) {
        // Cancels by transaction id alone, sent as "0" when blank.
        String endereco = "v2/transaction/cancel";
        logCrm(endereco + " " + getTransactionIdJson(venda.getTransacaoId()));
        String retornoString = getConexao().setComando(TipoRequest.POST, endereco,
                getTransactionIdJson(venda.getTransacaoId())).getRetorno();
        logCrm("resp = " + retornoString);

        return DaldanorGson.getGson().fromJson(retornoString, MercaFacilVendaResponse.class);

    }

    /**
     * All V2 request and reply logging goes through here at debug level under TagPdv.CRM.
     */
    private void logCrm(String log) {
        DaldanorLogger.logDebugger(TagPdv.CRM, log);
    }
}
