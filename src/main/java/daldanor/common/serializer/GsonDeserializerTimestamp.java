/*
 * Turns a JSON date value into a java.sql.Timestamp by parsing it with JsonUtils.jsonElementToDate
 * and keeping its millisecond time. Any failure is reported as a JsonParseException that quotes
 * the input text.
 */
package daldanor.common.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.sql.Timestamp;

public class GsonDeserializerTimestamp implements JsonDeserializer<Timestamp> {

	@Override
	public Timestamp deserialize(final JsonElement jsonElement, final Type typeOf, final JsonDeserializationContext context)
			throws JsonParseException {
		try {
			return new Timestamp(JsonUtils.jsonElementToDate(jsonElement).getTime());
		} catch (final Exception e) {
			throw new JsonParseException("Unparseable date:" + jsonElement.getAsString());
		}
	}

}
