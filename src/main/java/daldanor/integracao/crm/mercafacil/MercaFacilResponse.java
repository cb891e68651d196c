/*
 * Common reply holding the server's errors text; services also set it for local failures, and
 * callers treat a null value as success.
 */
package daldanor.integracao.crm.mercafacil;

import com.google.gson.annotations.SerializedName;

public class MercaFacilResponse {
    @SerializedName("errors")
    private String erro;

    public void setErro(String erro) {
        this.erro = erro;
    }

    public String getErro() {
        return erro;
    }
}
