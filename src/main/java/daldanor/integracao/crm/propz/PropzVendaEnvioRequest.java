/*
 * Wraps a PropzVendaEnvio under the "ticket" key; enviaVenda sends it to register-purchase.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

public class PropzVendaEnvioRequest extends PropzVendaRequest {
    @SerializedName(value = "ticket")
    private PropzVendaEnvio venda;

    public void setVenda(PropzVendaEnvio venda) {
        this.venda = venda;
    }

    public PropzVendaEnvio getVenda() {
        return this.venda;
    }
}
