/*
 * Base of every Merca Facil request: it carries the customer document as client_id and the CRM
 * transaction as transaction_id. Services strip these keys from the bodies of endpoints that do
 * not take them.
 */
package daldanor.integracao.crm.mercafacil;

import com.google.gson.annotations.SerializedName;

public abstract class MercaFacilRequest {
    @SerializedName("client_id")
    private String cpfCnpj;
    @SerializedName("transaction_id")
    private String transacaoId;

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public String getTransacaoId() {
        return transacaoId;
    }

    public void setTransacaoId(String transacaoId) {
        this.transacaoId = transacaoId;
    }
}
