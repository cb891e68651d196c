/*
 * Holds the Gson-mapped reply to a credit block and offers getters only. It exposes the block code
 * and the per-product discount entries parsed from the produtos array.
 */
package daldanor.integracao.voltesempre;

import daldanor.integracao.voltesempre.entitdade.MercadoriaDescontoResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VolteSempreBloqueioCreditoResponse {

    @SerializedName("codigoBloqueio")
    private String codigoBloqueio;

    @SerializedName("produtos")
    private List<MercadoriaDescontoResponse> mercadorias;

    public String getCodigoBloqueio() {
        return codigoBloqueio;
    }

    public List<MercadoriaDescontoResponse> getMercadorias() {
        return mercadorias;
    }
}
