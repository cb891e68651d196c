/*
 * Sets out the ticket fields shared by the price-check and sale-registration requests, each mapped
 * by @SerializedName to a JSON key. The two subclasses add their own item lists:
 * PropzVendaConsulta sends plain items and PropzVendaEnvio sends items with discounts.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public abstract class PropzVenda {
    /**
     * ticketId is a primitive int, so it defaults to 0 when never set.
     */
    @SerializedName(value = "ticketId")
    private int id;
    @SerializedName(value = "storeId")
    private String codigoLoja;
    @SerializedName(value = "posId")
    private String numeroPdv;
    /**
     * The field is spelled codigoOperado, but its accessors are named codigoOperador. It is
     * serialized as employeeId.
     */
    @SerializedName(value = "employeeId")
    private String codigoOperado;
    @SerializedName(value = "amount")
    private Double valorBruto;
    @SerializedName(value = "date")
    private String data;
    @SerializedName(value = "blockUpdate")
    private Integer bloquearDesconto;
    @SerializedName(value = "paymentDetails")
    private List<PropzVendaFinalizadora> finalizadoras = new ArrayList<>();

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setCodigoLoja(String codigoLoja) {
        this.codigoLoja = codigoLoja;
    }

    public String getCodigoLoja() {
        return codigoLoja;
    }

    public void setNumeroPdv(String numeroPdv) {
        this.numeroPdv = numeroPdv;
    }

    public String getNumeroPdv() {
        return numeroPdv;
    }

    public void setCodigoOperador(String codigoOperador) {
        this.codigoOperado = codigoOperador;
    }

    public String getCodigoOperador() {
        return codigoOperado;
    }

    public void setValorBruto(Double valorBruto) {
        this.valorBruto = valorBruto;
    }

    public Double getValorBruto() {
        return valorBruto;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setBloquearDesconto(Integer bloquearDesconto) {
        this.bloquearDesconto = bloquearDesconto;
    }

    public Integer getBloquearDesconto() {
        return bloquearDesconto;
    }

    /**
     * There is no setter, so callers add payments to the returned list. The list starts empty
     * rather than null.
     */
    public List<PropzVendaFinalizadora> getFinalizadoras() {
        return this.finalizadoras;
    }
}
