/*
 * Reads typed values from a PDV property JSON object, using a TipoPropriedades constant's toString
 * as the key. Most methods are one-line delegations to JsonUtils with that key, so missing-key and
 * default behaviour is whatever JsonUtils does. The monitor and gradient readers instead fetch the
 * element themselves and map its text to an enum. Their two-argument overloads substitute a caller
 * default when that mapping yields null. As static interface methods they are called through the
 * interface name and hold no state.
 */
package daldanor.util;

import daldanor.common.serializer.JsonUtils;
import daldanor.tela.TipoGradiente;
import daldanor.tela.TipoMonitor;
import daldanor.tela.propriedades.TipoPropriedades;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Utilitário para facilitar recuperar propriedades do PDV
 */
public interface PdvJsonUtil {

    static JsonObject getJsonObject(JsonObject propriedade, TipoPropriedades tipoPropriedades) {
        return JsonUtils.getJsonObject(propriedade, tipoPropriedades.toString());
    }

    static JsonArray getJsonArray(JsonObject propriedade, TipoPropriedades tipoPropriedades) {
        return JsonUtils.getJsonArray(propriedade, tipoPropriedades.toString());
    }

    static int getJsonInt(JsonObject propriedade, TipoPropriedades tipoPropriedades) {
        return JsonUtils.getJsonInt(propriedade, tipoPropriedades.toString());
    }

    static int getJsonInt(JsonObject propriedade, TipoPropriedades tipoPropriedades, int valorDefault) {
        return JsonUtils.getJsonInt(propriedade, tipoPropriedades.toString(), valorDefault);
    }

    static Integer getJsonInteger(JsonObject propriedade, TipoPropriedades tipoPropriedades) {
        return JsonUtils.getJsonInteger(propriedade, tipoPropriedades.toString());
    }

    static float getJsonFloat(JsonObject propriedade, TipoPropriedades tipoPropriedades) {
        return JsonUtils.getJsonFloat(propriedade, tipoPropriedades.toString());
    }

    static float getJsonFloat(JsonObject propriedade, TipoPropriedades tipoPropriedades, float valorDefault) {
        return JsonUtils.getJsonFloat(propriedade, tipoPropriedades.toString(), valorDefault);
    }

    static boolean getJsonBoolean(JsonObject propriedade, TipoPropriedades tipoPropriedades) {
        return JsonUtils.getJsonBoolean(propriedade, tipoPropriedades.toString());
    }

    static boolean getJsonBooleanString(JsonObject propriedade, TipoPropriedades tipoPropriedades) {
        return JsonUtils.getJsonBooleanString(propriedade, tipoPropriedades.toString());
    }

    static String getJsonString(JsonObject propriedade, TipoPropriedades tipoPropriedades) {
        return JsonUtils.getJsonString(propriedade, tipoPropriedades.toString());
    }

    static String getJsonString(JsonObject propriedade, TipoPropriedades tipoPropriedades, String valorDefault) {
        return JsonUtils.getJsonString(propriedade, tipoPropriedades.toString(), valorDefault);
    }

    static TipoMonitor getJsonTipoMonitor(JsonObject propriedade) {
        // propriedade must be non-null here. Gson's get returns null only for an absent key, so
        // the null branch covers a missing monitor type.
        JsonElement elemento = propriedade.get(TipoPropriedades.TIPO_MONITOR.toString());
        if (elemento != null) {
            // A key present with a JSON null value arrives as JsonNull rather than null. Gson's
            // getAsString on it throws UnsupportedOperationException instead of taking the null
            // branch.
            return TipoMonitor.fromDescricao(elemento.getAsString());
        }
        return null;
    }

    static TipoMonitor getJsonTipoMonitor(JsonObject propriedade, TipoMonitor tipoGradienteDefault) {
        TipoMonitor tipoGradiente = getJsonTipoMonitor(propriedade);
        // Null here means either the key is absent or fromDescricao produced null for the stored
        // text. Both cases take the caller's default.
        if (tipoGradiente == null) {
            return tipoGradienteDefault;
        }
        return tipoGradiente;
    }

    static TipoGradiente getJsonTipoGradiente(JsonObject propriedade) {
        // Same lookup as for the monitor type, using the gradient key. An absent key yields null.
        JsonElement elemento = propriedade.get(TipoPropriedades.TIPO_GRADIENTE.toString());
        if (elemento != null) {
            return TipoGradiente.fromDescricao(elemento.getAsString());
        }
        return null;
    }

    static TipoGradiente getJsonTipoGradiente(JsonObject propriedade, TipoGradiente tipoGradienteDefault) {
        TipoGradiente tipoGradiente = getJsonTipoGradiente(propriedade);
        if (tipoGradiente == null) {
            return tipoGradienteDefault;
        }
        return tipoGradiente;
    }
}
