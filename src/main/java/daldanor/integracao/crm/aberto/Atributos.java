/*
 * Gson-mapped attribute that pairs a key with a list of values from the JSON fields key and
 * values.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Atributos {
    
    @SerializedName(value="key")
    private String chave;
    @SerializedName(value="values")
    private List<String> valores;
}
