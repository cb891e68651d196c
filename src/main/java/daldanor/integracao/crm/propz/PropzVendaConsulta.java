/*
 * Defines the ticket sent for a price check, adding a list of plain items to the shared ticket
 * fields.
 */
package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PropzVendaConsulta extends PropzVenda {
    @SerializedName(value = "items")
    private List<PropzVendaItem> itens = new ArrayList<>();

    /**
     * Callers fill this list in place; it has no setter.
     */
    public List<PropzVendaItem> getItens() {
        return this.itens;
    }
}
