/*
 * V1 client over the v1 endpoints. Customer and price lookups are GETs keyed by the digits of the
 * CPF/CNPJ. Sale and refund first send the discount record to confirmaDescontos with the
 * cancellation flag set, and post the coupon only when that returns null. Bodies are built by
 * serializing the request, removing the keys an endpoint does not take from the JSON tree, and
 * serializing again. Documents of eleven or fourteen zeros skip the discount calls.
 */
package daldanor.integracao.crm.mercafacil;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.serializer.DaldanorGson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MercaFacilService extends  MercaFacilConexao {

    public MercaFacilService(String hostName, String usuario, String senha) {
        this.hostName = hostName;
        this.usuario = usuario;
        this.senha = senha;
    }

    @Override
    public MercaFacilResponse consultaCliente(MercaFacilRequest consulta) {
        String endereco = "v1/loyalty/";
        MercaFacilConsultaClienteResponse retornoObjeto = new MercaFacilConsultaClienteResponse();
        // Throws ClassCastException unless the caller passes a MercaFacilConsultaClienteRequest.
        MercaFacilConsultaClienteRequest enviaObjeto = (MercaFacilConsultaClienteRequest) consulta;
        // Keeps digits only: "123.456.789-01" becomes "12345678901", giving the path
        // v1/loyalty/12345678901. A null document fails here with a NullPointerException.
        endereco += enviaObjeto.getCpfCnpj().replace(".","")
                .replace("-","")
                .replace("/","");

        String retornoString = getConexao().setComando(TipoRequest.GET,endereco, null).getRetorno();
        try {
            retornoObjeto = DaldanorGson.getGson().fromJson(retornoString, MercaFacilConsultaClienteResponse.class);
        } catch (Exception e) {
            DaldanorLogger.error(e);
            retornoObjeto.setErro("Erro na conversão do JSON");
        }
        return retornoObjeto;
    }

    @Override
    public MercaFacilVendaConsultaResponse consultaPrecosCliente(MercaFacilRequest consulta) {
        // Same flow as consultaCliente against v1/user-sales/; it requires a
        // MercaFacilVendaConsultaRequest.
        String endereco = "v1/user-sales/";
        MercaFacilVendaConsultaResponse retornoObjeto = new MercaFacilVendaConsultaResponse();
        MercaFacilVendaConsultaRequest enviaObjeto = (MercaFacilVendaConsultaRequest) consulta;
        endereco += enviaObjeto.getCpfCnpj().replace(".","")
                .replace("-","")
                .replace("/","");

        String retornoString = getConexao().setComando(TipoRequest.GET,endereco, null).getRetorno();
        try {
            retornoObjeto = DaldanorGson.getGson().fromJson(retornoString, MercaFacilVendaConsultaResponse.class);
        } catch (Exception e) {
            DaldanorLogger.error(e);
            retornoObjeto.setErro("Erro na conversão do JSON");
        }
        return retornoObjeto;
    }

    @Override
    public MercaFacilResponse enviaVenda(MercaFacilRequest venda) {
        // The record is marked as a sale rather than a cancellation, and its confirmation must
        // succeed before the coupon is posted.
        MercaFacilVendaRequest.DescontoConcedido desconto = ((MercaFacilVendaRequest)venda).getDescontoAplicado();
        desconto.setCancelamento(false);
        String retorno = confirmaDescontos(desconto);
        // Null means confirmation passed, or was skipped for a zero document.
        if (retorno == null) {
            String endereco = "v1/coupons";
            String dados = DaldanorGson.getGson().toJson(venda);
            // Round-trips through a JsonObject so keys can be removed before sending.
            JsonObject rm = DaldanorGson.getGson().fromJson(dados, JsonObject.class);
            rm.remove("descontoAplicado");
            // The serialized sale must contain a payments array, or get returns null and this
            // throws NullPointerException. Each payment loses its acquirer and authorizer fields.
            for (JsonElement el : rm.get("payments").getAsJsonArray()) {
                el.getAsJsonObject().remove("acquirer_id");
                el.getAsJsonObject().remove("acquirer_name");
                el.getAsJsonObject().remove("authorizer_id");
                el.getAsJsonObject().remove("authorizer_name");
            }
            dados = DaldanorGson.getGson().toJson(rm);
            String retornoString = getConexao().setComando(TipoRequest.POST, endereco, dados).getRetorno();
            return DaldanorGson.getGson().fromJson(retornoString, MercaFacilVendaResponse.class);
        } else {
            // The marker "I" yields an empty response with no error; any other text becomes the
            // error.
            if (retorno.equals("I")) {
                return new MercaFacilResponse();
            } else {
                MercaFacilResponse response = new MercaFacilResponse();
                response.setErro(retorno);
                return response;
            }
        }
    }

    @Override
    public String aplicaDescontos(MercaFacilRequest venda) {
        // Documents of eleven or fourteen zeros skip the call and return null, the same value as
        // success; getCpfCnpj must not be null.
        if (!venda.getCpfCnpj().equals("00000000000") && !venda.getCpfCnpj().equals("00000000000000")) {
            String endereco = "v1/apply-discounts";
            MercaFacilVendaRequest request = (MercaFacilVendaRequest) venda;
            MercaFacilVendaRequest.DescontoConcedido desconto = request.getDescontoAplicado();
            // Only the discount record is sent, not the sale.
            String dados = DaldanorGson.getGson().toJson(desconto);
            String retornoString = getConexao().setComando(TipoRequest.POST, endereco, dados).getRetorno();

            try {
                MercaFacilResponse retornoObjeto = DaldanorGson.getGson().fromJson(retornoString, MercaFacilResponse.class);
                // Returns the server's errors text, or null when the reply has none; a parse
                // failure returns the exception message instead.
                return retornoObjeto.getErro();
            } catch (Exception e) {
                DaldanorLogger.error(e);
                return e.getMessage();
            }
        } else {
            return null;
        }
    }

    @Override
    public MercaFacilVendaResponse estornaVenda(MercaFacilRequest venda) {
        MercaFacilEstornaVendaRequest request = (MercaFacilEstornaVendaRequest) venda;
        MercaFacilVendaRequest.DescontoConcedido desconto = request.getDescontoAplicado();
        // Confirmation is sent with the cancellation flag set, and only a null result lets the
        // refund be posted.
        desconto.setCancelamento(true);
        String retorno = confirmaDescontos(desconto);
        if (retorno == null) {
            String endereco = "v1/coupons-cancellation";
            String dados = DaldanorGson.getGson().toJson(venda);
            JsonObject rm = DaldanorGson.getGson().fromJson(dados, JsonObject.class);
            // The refund body keeps coupon but drops the request identifiers.
            rm.remove("client_id");
            rm.remove("transaction_id");
            dados = DaldanorGson.getGson().toJson(rm);
            String retornoString = getConexao().setComando(TipoRequest.POST, endereco, dados).getRetorno();
            return DaldanorGson.getGson().fromJson(retornoString, MercaFacilVendaResponse.class);
        } else {
            // Any confirmation text, "I" included, is returned here as the error, unlike in
            // enviaVenda.
            MercaFacilVendaResponse response = new MercaFacilVendaResponse();
            response.setErro(retorno);
            return response;
        }
    }

    @Override
    public MercaFacilCadastroProdutoResponse cadastroProduto(MercaFacilRequest produtos) {
        // Posts the product payload without client_id and transaction_id; the reply goes through
        // cadastroProdutoResponse so a single error string decodes as a list.
        String endereco = "v1/products";
        String dados = DaldanorGson.getGson().toJson(produtos);
        JsonObject rm = DaldanorGson.getGson().fromJson(dados, JsonObject.class);
        rm.remove("client_id");
        rm.remove("transaction_id");
        dados = DaldanorGson.getGson().toJson(rm);
        String retornoString = getConexao().setComando(TipoRequest.POST, endereco, dados).getRetorno();
        return cadastroProdutoResponse(retornoString);
    }

    /**
     * Shared by enviaVenda and estornaVenda, which set the cancellation flag before calling.
     */
    public String confirmaDescontos(MercaFacilVendaRequest.DescontoConcedido desconto) {
        if (!desconto.getCpfCnpj().equals("00000000000") && !desconto.getCpfCnpj().equals("00000000000000")) {
            String dados = DaldanorGson.getGson().toJson(desconto);
            String endereco = "v1/sales-confirmations";
            JsonObject removeFiels = DaldanorGson.getGson().fromJson(dados, JsonObject.class);
            // absolute_discounts is sent to apply-discounts but removed for the confirmation.
            removeFiels.remove("absolute_discounts");
            dados = DaldanorGson.getGson().toJson(removeFiels);
            String retornoString = getConexao().setComando(TipoRequest.POST, endereco, dados).getRetorno();
            try {
                MercaFacilResponse retornoObjeto = DaldanorGson.getGson().fromJson(retornoString, MercaFacilResponse.class);
                // Same result rule as aplicaDescontos: the errors text, null when absent, or the
                // parse exception message.
                return retornoObjeto.getErro();
            } catch (Exception e) {
                DaldanorLogger.error(e);
                return e.getMessage();
            }
        } else {
            return null;
        }
    }

	@Override
	public MercaFacilVendaResponse cancelaTransacaoVenda(MercaFacilRequest venda) {
		return null;
	}
}
