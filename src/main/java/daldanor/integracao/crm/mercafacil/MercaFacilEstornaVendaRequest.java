/*
 * Refund request carrying the coupon number and the discount record, which the V1 service confirms
 * as a cancellation before posting the refund.
 */
package daldanor.integracao.crm.mercafacil;

import com.google.gson.annotations.SerializedName;

public class MercaFacilEstornaVendaRequest extends MercaFacilRequest {

    /**
     * Serialized under the key coupon in the refund body.
     */
    @SerializedName("coupon")
    private String coo;

    public void setCoo(String coo) {
        this.coo = coo;
    }

    /**
     * DescontoConcedido is an inner class of MercaFacilVendaRequest, so a spare
     * MercaFacilVendaRequest is built only to enclose it; callers fill the record through the
     * getter.
     */
    private MercaFacilVendaRequest.DescontoConcedido descontoAplicado = new MercaFacilVendaRequest().new DescontoConcedido();

    public MercaFacilVendaRequest.DescontoConcedido getDescontoAplicado() {
        return descontoAplicado;
    }
}
