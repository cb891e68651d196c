/*
 * Holds the global theme in one shared instance: the raw properties object and the primary and
 * secondary colors. setPropriedades stores the object and derives both colors, and the setters can
 * override them afterwards. getGlobalFonte and getGlobalFundo read their sub-objects from the
 * stored properties on each call. Until setPropriedades runs, the colors are null unless set
 * directly.
 */
package daldanor.tela.propriedades;

import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

public class PropriedadeGlobal {

    private static PropriedadeGlobal instance;
    private String corPrimaria;
    private String corSecundaria;
    private JsonObject propriedades;

    /**
     * The private constructor forces access through getInstance.
     */
    private PropriedadeGlobal() {
    }

    public static PropriedadeGlobal getInstance() {
        if (instance == null) {
            instance = new PropriedadeGlobal();
        }
        return instance;
    }

    public JsonObject getGlobalFonte() {
        return PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.FONTE);
    }

    public JsonObject getGlobalFundo() {
        return PdvJsonUtil.getJsonObject(propriedades, TipoPropriedades.FUNDO);
    }

    public String getCorPrimaria() {
        return corPrimaria;
    }

    public void setCorPrimaria(String corPrimaria) {
        this.corPrimaria = corPrimaria;
    }

    public JsonObject getPropriedades() {
        return propriedades;
    }

    public String getCorSecundaria() {
        return corSecundaria;
    }

    public void setCorSecundaria(String corSecundaria) {
        this.corSecundaria = corSecundaria;
    }

    public void setPropriedades(JsonObject propriedades) {
        this.propriedades = propriedades;
        // Missing keys fall back to "#3d4c9d" for the primary color and "#f4ba5b" for the
        // secondary; this overwrites any value set earlier through the setters.
        corPrimaria = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.COR_PRIMARIA, "#3d4c9d");
        corSecundaria = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.COR_SECUNDARIA, "#f4ba5b");
    }

}
