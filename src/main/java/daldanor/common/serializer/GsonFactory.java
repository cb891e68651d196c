/*
 * Holds one GsonBuilder, configured once when the class loads, from which createGson builds Gson
 * instances. The builder writes nulls, skips HTML escaping, pretty-prints and applies
 * DaldanorApiExclusionStrategy. It uses the UTC adapters for the three date types and custom
 * serializers for float, double and long values.
 */
package daldanor.common.serializer;

import daldanor.common.utils.MathUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Configuração das serializações Json via Gson de toda a aplicação
 */
public class GsonFactory {
    private static GsonBuilder gsonBuilder = buildGson();

    /**
     * Each call builds a new Gson from the shared builder, so every instance carries the same
     * settings and adapter objects.
     */
    public static Gson createGson() {
		
        return gsonBuilder.create();
    }

    private static GsonBuilder buildGson() {
        GsonBuilder gb = new GsonBuilder();
        gb.serializeNulls();
        gb.disableHtmlEscaping();

        //Quando não passado no JSON o retorno no forma Long e sim como string
        gb.registerTypeAdapter(Date.class, new GsonUTCDateAdapter());

        //Quando não passado no JSON o retorno no forma Long e sim como string
        gb.registerTypeAdapter(Timestamp.class, new GsonUTCTimeStampAdapter());

        //Quando não passado no JSON o retorno no forma Long e sim como string
        gb.registerTypeAdapter(java.sql.Date.class, new GsonUTCSqlDateAdapter());

        JsonSerializer<Float> floatValue = new JsonSerializer<Float>() {
            @Override
            public JsonElement serialize(Float valor, Type tipo, JsonSerializationContext contexto) {
                // Values that MathUtil.isNanOrInfinity flags are written as the number 0, since
                // JSON has no literal for them.
                if (MathUtil.isNanOrInfinity(valor)) {
    				return new JsonPrimitive(0);
    			}
                return new JsonPrimitive(valor);
            }
        };

        JsonSerializer<Double> doubleValue = new JsonSerializer<Double>() {
            @Override
            public JsonElement serialize(Double valor, Type tipo, JsonSerializationContext contexto) {
                if (MathUtil.isNanOrInfinity(valor)) {
    				return new JsonPrimitive(0);
    			}
                return new JsonPrimitive(valor);
            }
        };

        // Longs are always written as JSON strings, so 42L becomes "42", and flagged values become
        // the string "0".
        JsonSerializer<Long> longValue = new JsonSerializer<Long>() {
            @Override
            public JsonElement serialize(Long valor, Type tipo, JsonSerializationContext contexto) {
                if (MathUtil.isNanOrInfinity(valor)) {
                	return new JsonPrimitive("0");
    			}
                return new JsonPrimitive(Long.toString(valor));
            }
        };

        // Both the boxed and the primitive classes are registered, so fields of either kind go
        // through the same serializer.
        gb.registerTypeAdapter(Double.class, doubleValue);
        gb.registerTypeAdapter(double.class, doubleValue);
        gb.registerTypeAdapter(Float.class, floatValue);
        gb.registerTypeAdapter(float.class, floatValue);
        gb.registerTypeAdapter(long.class, longValue);
        gb.registerTypeAdapter(Long.class, longValue);
        
        gb.setPrettyPrinting();

        DaldanorApiExclusionStrategy e = new DaldanorApiExclusionStrategy();
        gb.setExclusionStrategies(e);

        return gb;
    }

}
