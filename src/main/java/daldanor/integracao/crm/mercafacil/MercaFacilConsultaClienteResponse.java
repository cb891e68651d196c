/*
 * Decoded reply of a customer lookup: a loyalty flag, a transaction id and the customer record.
 * The record's person type is mapped to an enum and its birth date is parsed on demand.
 */
package daldanor.integracao.crm.mercafacil;

import daldanor.common.utils.DateUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Date;

public class MercaFacilConsultaClienteResponse extends MercaFacilResponse {
    /**
     * A primitive, so it reads false when the reply omits loyalty.
     */
    @SerializedName("loyalty")
    private boolean pertenceClube;
    @SerializedName("transaction_id")
    private String transacaoId;
    @SerializedName("user")
    private Cliente cliente;


    /**
     * Maps the person_type code: "N" to FISICO and "L" to JURIDICO.
     */
    public enum TipoClietne {
        FISICO("N"),
        JURIDICO("L");

        private String decode;

        TipoClietne(String decode) {
            this.decode = decode;
        }

        /**
         * Linear search over the constants; an unknown code or null gives null, since equals never
         * matches null.
         */
        public static TipoClietne fromDecode(String decode) {
            return Arrays.stream(TipoClietne.values())
                    .filter(item -> item.decode.equals(decode))
                    .findFirst()
                    .orElse(null);
        }
    }

    /**
     * Non-static inner class filled by Gson from the user object.
     */
    public class Cliente {
        @SerializedName("person_type")
        private String tipo;
        @SerializedName("name")
        private String nome;
        @SerializedName("birth_date")
        private String dataAniversario;
        @SerializedName("document_no")
        private String documento;

        public TipoClietne getTipoCliente() {
            return TipoClietne.fromDecode(this.tipo);
        }

        public String getNome() {
            return nome;
        }

        /**
         * Parses the stored text through DateUtils.parseAnyDate on every call; the raw string is
         * kept as received.
         */
        public Date getDataAniversario() {
            return DateUtils.parseAnyDate(dataAniversario);
        }

        public String getDocumento() {
            return documento;
        }
    }

    public boolean isPertenceClube() {
        return pertenceClube;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public String getTransacaoId() {
        return transacaoId;
    }

}
