/*
 * Gson-mapped customer attribute holding one key and a single value from the JSON fields key and
 * value.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

public class AtributosCliente {
    
    @SerializedName(value="key")
    private String chave;
    @SerializedName(value="value")
    private String valor;    
}
