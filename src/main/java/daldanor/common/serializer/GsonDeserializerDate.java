package daldanor.common.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Utilizado quando não é passado o retorno LONG e sim a data em formato de string no JSON
 *
 */
public class GsonDeserializerDate implements JsonDeserializer<Date>  {
	
    /**
     * Reads the date from the element's string form with DateUtils.parseAnyDate; any parse failure
     * surfaces as JsonParseException.
     */
    @Override
    public Date deserialize(final JsonElement jsonElement, final Type typeOf, final JsonDeserializationContext context)
            throws JsonParseException {
        return JsonUtils.jsonElementToDate(jsonElement);
    }
}
