/*
 * Holds the product-registration reply, mapping JSON "success" and "errors" onto ok and erros
 * through Gson annotations.
 */
package daldanor.integracao.crm.mercafacil;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MercaFacilCadastroProdutoResponse {
    @SerializedName("success")
    private boolean ok;
    @SerializedName("errors")
    private List<String> erros;

    public boolean isOk() {
        return ok;
    }  

    public List<String> getErros() {
        return erros;
    }
    
    
}
