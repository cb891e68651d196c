package daldanor.integracao.crm.propz;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the discounts applied to one item to a sale-registration line.
 */
public class PropzVendaItemEnvio extends PropzVendaItem {
    @SerializedName(value = "discounts")
    private List<PropzVendaPromocaoItem> promocoes = new ArrayList<>();

    /**
     * There is no setter; callers fill the list, which starts empty.
     */
    public List<PropzVendaPromocaoItem> getPromocoes() {
        return this.promocoes;
    }
}
