/*
 * Wraps a PropzVendaConsulta under the "ticket" key for the verify-purchase call made by
 * consultaPrecosCliente.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

public class PropzVendaConsultaRequest extends PropzVendaRequest {
    @SerializedName(value = "ticket")
    private PropzVendaConsulta venda;

    public void setVenda(PropzVendaConsulta venda) {
        this.venda = venda;
    }

    public PropzVendaConsulta getVenda() {
        return this.venda;
    }
}
