/*
 * Holds the verify-purchase reply parsed in consultaPrecosCliente. Its fields are the session, the
 * customer and the ticket, along with the erro inherited from PropzResponse.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

public class PropzVendaConsultaResponse extends PropzResponse {
    /**
     * The JSON key sessionId is read into a field named codigoEmpresa.
     */
    @SerializedName(value = "sessionId")
    private String codigoEmpresa;
    @SerializedName(value = "customer")
    private PropzVendaRequest.Cliente cliente;
    /**
     * The returned ticket is parsed into the same type that enviaVenda returns.
     */
    @SerializedName(value = "ticket")
    private PropzVendaResponse venda;

    public void setCodigoEmpresa(String codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public String getCodigoEmpresa() {
        return this.codigoEmpresa;
    }

    public void setCliente(PropzVendaRequest.Cliente cliente) {
        this.cliente = cliente;
    }

    public PropzVendaRequest.Cliente getCliente() {
        return this.cliente;
    }

    public void setVenda(PropzVendaResponse venda) {
        this.venda = venda;
    }

    public PropzVendaResponse getVenda() {
        return this.venda;
    }
}
