/*
 * Holds the Gson-mapped request body that VolteSempreService.criaRequest fills and posts to
 * bloquear-credito. It carries the store CNPJ, padded store code, customer CPF, eligible product
 * lines and their summed net value.
 */
package daldanor.integracao.voltesempre.entitdade;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VolteSempreCreditoRequest {

    /**
     * The keys here are spelled cnpjPDV and codigoLojaPDV, with PDV in capitals, unlike the keys
     * in VolteSempreBloqueioCreditoRequest.
     */
    @SerializedName("cnpjPDV")
    private String cnpjLoja;

    @SerializedName("codigoLojaPDV")
    private String codigoLoja;

    @SerializedName("cpfCliente")
    private String cpfCliente;

    /**
     * Each product is a structured line with EAN, quantity and unit price, not a bare string.
     */
    @SerializedName("produtos")
    private List<MercadoriaDescontoRequest> mercadorias;

    @SerializedName("valorTotal")
    private double valorTotal;

    @SerializedName("message")
    private String mensagem;

    public void setCnpjLoja(String cnpjLoja) {
        this.cnpjLoja = cnpjLoja;
    }

    public void setCodigoLoja(String codigoLoja) {
        this.codigoLoja = codigoLoja;
    }

    public void setCpfCliente(String cpfCliente) {
        this.cpfCliente = cpfCliente;
    }

    public void setMercadorias(List<MercadoriaDescontoRequest> mercadorias) {
        this.mercadorias = mercadorias;
    }

    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }
}
