/*
 * Shared holder for the display column count, filled by jsonToEntity from the DISPLAY section or
 * set directly.
 */
package daldanor.tela.propriedades;

import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

public class DisplayPropriedades {

    private static DisplayPropriedades instance;
    private int qtdeColunas;

    public static DisplayPropriedades getInstance() {
        if (instance == null) {
            instance = new DisplayPropriedades();
        }
        return instance;
    }

    public int getQtdeColunas() {
        return qtdeColunas;
    }

    public void setQtdeColunas(int qtdeColunas) {
        this.qtdeColunas = qtdeColunas;
    }

    public void jsonToEntity(JsonObject propriedades) {
        JsonObject display = PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.DISPLAY);
        // A result of 0, whether the key is absent or explicitly 0 in the JSON, becomes 73 below.
        qtdeColunas = PdvJsonUtil.getJsonInt(display, TipoPropriedades.COLUNAS);

        // se não definir a quantidade de colunas seta um padrão
        if (qtdeColunas == 0) {
            qtdeColunas = 73;
        }
    }
}
