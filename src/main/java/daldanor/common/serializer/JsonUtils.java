/*
 * Provides static helpers that read typed members of a JsonObject with fallback values, stamp
 * trace messages onto a JsonObject, and parse JSON dates through DateUtils.parseAnyDate. The
 * readers check only for a missing member. Apart from getJsonString, a member holding JSON null is
 * passed to Gson's getAs methods, which throw for it.
 */
package daldanor.common.serializer;

import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.Date;

import org.apache.commons.lang3.exception.ExceptionUtils;

public abstract class JsonUtils {

    public static Date jsonElementToDate(final JsonElement jsonElement) {
        try {
            // Any failure, whether from reading the element as a string or from DateUtils, is
            // rethrown as JsonParseException so that Gson callers see a parse error.
            final Date result = DateUtils.parseAnyDate(jsonElement.getAsString());
            return result;
        } catch (final Exception e) {
            throw new JsonParseException(e);
        }
    }

    public static JsonObject traceInfo(final JsonObject json, final String info) {
        return trace(json, "INFO", info);
    }

    public static JsonObject traceError(final JsonObject json, Throwable exception) {
        // The root cause's stack trace lines are joined into one string by
        // StringUtil.arrayStringToString before being stored.
        final String exceptionMessage = StringUtil.arrayStringToString(
                ExceptionUtils.getRootCauseStackTrace(exception));
        return traceError(json, exceptionMessage);
    }

    public static JsonObject traceError(final JsonObject json, String exception) {
        return trace(json, "ERROR", exception);
    }

    /**
     * Writes to the given object and returns it. Type "ERROR" stores under tracingError and any
     * other type under tracingInfo. A second call of the same kind replaces the earlier message.
     */
    private static JsonObject trace(final JsonObject json, String type, final String message) {
        if (type.equals("ERROR")) {
            json.addProperty("tracingError", message);
        } else {
            json.addProperty("tracingInfo", message);
        }
        return json;
    }

    public static JsonObject getJsonObject(final JsonObject propriedade, final String nome) {

        final JsonElement elemento = propriedade.get(nome);
        if (elemento != null) {
            return elemento.getAsJsonObject();
        }
        // A missing member yields a new empty object that is not added to propriedade, so writes
        // to it are not kept. A member of another kind makes getAsJsonObject throw.
        return new JsonObject();
    }

    public static JsonArray getJsonArray(final JsonObject propriedade, final String nome) {

        final JsonElement elemento = propriedade.get(nome);
        if (elemento != null) {
            return elemento.getAsJsonArray();
        }
        return new JsonArray();
    }

    public static int getJsonInt(final JsonObject propriedade, final String nome) {

        final JsonElement elemento = propriedade.get(nome);
        if (elemento != null) {
            return elemento.getAsInt();
        }
        return 0;
    }

    public static int getJsonInt(final JsonObject propriedade, final String nome, final int valorDefault) {

        final int valor = getJsonInt(propriedade, nome);
        // Zero is treated as absent, so {"n":0} with default 5 returns 5, just as a missing n
        // does.
        if (valor == 0) {
            return valorDefault;
        }
        return valor;
    }

    public static Integer getJsonInteger(final JsonObject propriedade, final String nome) {

        final JsonElement elemento = propriedade.get(nome);
        if (elemento != null) {
            return elemento.getAsInt();
        }
        return null;
    }

    public static float getJsonFloat(final JsonObject propriedade, final String nome) {

        final JsonElement elemento = propriedade.get(nome);
        if (elemento != null) {
            return elemento.getAsFloat();
        }
        return 0f;
    }

    public static float getJsonFloat(final JsonObject propriedade, final String nome, final float valorDefault) {

        final float valor = getJsonFloat(propriedade, nome);
        // As with getJsonInt, a stored 0.0 also falls back to valorDefault.
        if (valor == 0f) {
            return valorDefault;
        }
        return valor;
    }

    public static boolean getJsonBoolean(final JsonObject propriedade, final String nome) {

        final JsonElement elemento = propriedade.get(nome);
        if (elemento != null) {
            return elemento.getAsBoolean();
        }
        return false;
    }

    public static boolean getJsonBooleanString(final JsonObject propriedade, final String nome) {

        final JsonElement elemento = propriedade.get(nome);
        if (elemento != null) {
            // Only the text "sim", in any letter case, gives true; "true" or "1" give false.
            return elemento.getAsString().equalsIgnoreCase("sim");
        }
        return false;
    }

    public static String getJsonString(final JsonObject propriedade, final String nome) {

        final JsonElement elemento = propriedade.get(nome);
        // Missing members and JSON null both give the empty string, which the defaulting overload
        // then replaces with valorDefault.
        if (elemento != null && !elemento.isJsonNull()) {
            return elemento.getAsString();
        }
        return "";
    }

    public static String getJsonString(final JsonObject propriedade, final String nome, final String valorDefault) {

        final String valor = getJsonString(propriedade, nome);
        if (valor == null || valor.isEmpty()) {
            return valorDefault;
        }
        return valor;
    }

}
