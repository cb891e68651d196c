/*
 * Holds the parsed reply to a credit block. Gson fills the block code and the discount entries
 * from the JSON, and bloqueiaCredito may set the message by hand when the reply is not JSON.
 */
package daldanor.integracao.voltesempre.entitdade;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VolteSempreCreditoResponse {

    @SerializedName("codigoBloqueio")
    private String codigoBloqueio;

    @SerializedName("produtos")
    private List<MercadoriaDescontoResponse> mercadorias;

    private String mensagem;

    public String getCodigoBloqueio() {
        return codigoBloqueio;
    }

    public List<MercadoriaDescontoResponse> getMercadorias() {
        return mercadorias;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }
}
