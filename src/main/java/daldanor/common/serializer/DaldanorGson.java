/*
 * Builds JSON from Java objects and merges JSON trees around one shared Gson instance created by
 * GsonFactory. elementToJson reads the requested properties through Reflections and writes each by
 * its declared type, recursing into lists for bracketed entries. jsonMerge folds several objects
 * into a new one and uses the shared Gson to copy nested objects. truncaDadosString parses text
 * with that Gson and then passes the result to Utils.truncar.
 */
package daldanor.common.serializer;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.Reflections;
import daldanor.common.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Singleton para configuração das serializações Json via Gson de toda a aplicação
 */
public class DaldanorGson {

    /**
     * Created once when the class loads and returned by every getGson call, so all callers share
     * its adapters and settings.
     */
    private static Gson gson = GsonFactory.createGson();

    public static Gson getGson() {
        return DaldanorGson.gson;
    }

    /**
     * Each entry in fields is either a plain property name or a list property followed by its
     * sub-fields in brackets. For example, "items[id, name]" reads the list in items and writes an
     * array under "items" whose objects carry only id and name. A null element gives an empty
     * object. Any exception, such as a null list or a missing closing bracket, is rethrown as
     * ApplicationException.
     */
    public static JsonObject elementToJson(Object element, List<String> fields) {
        JsonObject result = new JsonObject();

        if (element != null) {

            try {
                for (String property : fields) {

                    if (property.contains("[")) {
                        String arrayprop = property.substring(0, property.indexOf("["));
                        arrayprop = arrayprop.trim();
                        // The text between the first "[" and the last "]" is split on commas, and
                        // each piece is trimmed below, so "items[ id , name ]" gives the
                        // sub-fields "id" and "name".
                        String[] props = property.substring(property.indexOf("[") + 1, property.lastIndexOf("]")).split(",");
                        if (props != null && props.length > 0) {
                            Object arrayObject = Reflections.getValue(element, arrayprop);
                            ArrayList<String> flds = new ArrayList<String>();

                            for (String prop : props) {
                                flds.add(prop.trim());
                            }

                            JsonArray rows = new JsonArray();
                            for (Object elm : (List<Object>) arrayObject) {
                                JsonObject row = DaldanorGson.elementToJson(elm, flds);
                                rows.add(row);
                            }
                            result.add(arrayprop, rows);
                        }
                    } else {
                        Object propertyValue = Reflections.getValue(element, property);
                        // Null values are left out of the result rather than written as JSON null.
                        if (propertyValue != null) {
                            Class<?> type = Reflections.getPropertyType(element.getClass(), property);
                            if ((type == Integer.class) || (type == int.class)) {
                                result.addProperty(property, (Integer) propertyValue);
                            } else if ((type == Long.class) || (type == long.class)) {
                                // Longs are written as JSON strings, so 42L becomes "42", the same
                                // string form GsonFactory uses for longs.
                                result.addProperty(property, String.valueOf(propertyValue));
                            } else if ((type == Double.class) || (type == double.class)) {
                                result.addProperty(property, (Double) propertyValue);
                            } else if ((type == Float.class) || (type == float.class)) {
                                result.addProperty(property, (Float) propertyValue);
                            } else if ((type == Boolean.class) || (type == boolean.class)) {
                                result.addProperty(property, Boolean.valueOf(propertyValue.toString()));
                            } else if (type == Date.class) {

                                String dateValue;
                                // The date-time form is tried first, and the date-only form is
                                // used only if DateUtils throws.
                                try {
                                    dateValue = DateUtils
                                            .dateToStr((Date) propertyValue, DateUtils.FormatsDate.DATE_TIME_UTC_WITHOUT_Z);
                                } catch (Exception e) {
                                    dateValue = DateUtils.dateToStr((Date) propertyValue, DateUtils.FormatsDate.DATE_UTC_WITHOUT_Z);
                                }

                                result.addProperty(property, dateValue);
                            } else if (type.isEnum()) {
                                // Only the constant's name() is written. The getField lookup
                                // throws if the value's class has no public field with that name,
                                // which ends in ApplicationException.
                                Field fld = propertyValue.getClass().getField((String) Reflections.getValue(propertyValue, "name"));
                                if (fld != null) {
                                    result.addProperty(property, ((Enum<?>) propertyValue).name());
                                }
                            } else {
                                // Any other type, including nested objects, is written with
                                // toString.
                                result.addProperty(property, propertyValue.toString());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new ApplicationException(e);
            }
        }
        return result;
    }

    /**
     * Merges the objects left to right into a new object. A later value replaces an earlier one
     * under the same key, except when both are objects: then they are merged recursively.
     */
    public static JsonObject jsonMerge(final JsonObject... json) {
        // Merging {"a":{"x":1},"b":1} with {"a":{"y":2},"b":2} gives {"a":{"x":1,"y":2},"b":2}.
        JsonObject jsonObject = new JsonObject();
        for (JsonObject temp : json) {
            for (Map.Entry<String, JsonElement> jsonElement : temp.entrySet()) {
                JsonElement element = jsonObject.get(jsonElement.getKey());
                // check if object is not null and an other object
                if ((element != null && element.isJsonObject() && jsonElement.getValue().isJsonObject())) {
                    // The later object is copied through a Gson text round trip before merging, so
                    // the recursive merge works on a separate copy of it.
                    JsonObject jsonObjCopy = DaldanorGson.getGson().fromJson(jsonElement.getValue().getAsJsonObject()
                            .toString(), JsonObject.class);
                    jsonObject.add(jsonElement.getKey(), jsonMerge(element.getAsJsonObject(), jsonObjCopy));
                } else {
                    jsonObject.add(jsonElement.getKey(), jsonElement.getValue());
                }
            }
        }
        return jsonObject;
    }

    /**
     * Parses with the shared Gson, so its adapters and exclusion strategy apply, then hands that
     * same object to Utils.truncar before returning it.
     */
    public static <T> T truncaDadosString(String json, Class<T> clazz) {
        T obj = getGson().fromJson(json, clazz);
        Utils.truncar(obj);
        return obj;
    }
}
