/*
 * Holds the JSON request body for a credit block, mapped with Gson. Setters fill the store,
 * customer, product and total fields. The @SerializedName annotations fix the wire keys, for
 * example cnpjPdv and codigoLojaPdv.
 */
package daldanor.integracao.voltesempre;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VolteSempreBloqueioCreditoRequest {

    @SerializedName("cnpjPdv")
    private String cnpjLoja;

    @SerializedName("codigoLojaPdv")
    private String codigoLoja;

    @SerializedName("cpfCliente")
    private String cpfCliente;

    /**
     * Products go out as plain strings under the key produtos.
     */
    @SerializedName("produtos")
    private List<String> mercadorias;

    /**
     * Because valorTotal is a primitive double, it holds 0 until setValorTotal is called, and Gson
     * writes that 0.
     */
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

    public void setMercadorias(List<String> mercadorias) {
        this.mercadorias = mercadorias;
    }

    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }
}
