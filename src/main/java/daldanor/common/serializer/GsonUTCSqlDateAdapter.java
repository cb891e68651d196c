/*
 * Converts java.sql.Date to and from the same UTC text form as GsonUTCDateAdapter, and the written
 * text includes the time of day held in the value's milliseconds.
 */
package daldanor.common.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes SQL dates as yyyy-MM-ddTHH:mm:ss.SSS in UTC, with a literal Z
 * appended.
 */
public class GsonUTCSqlDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date>{

	private final DateFormat dateFormatSerializer;

	public GsonUTCSqlDateAdapter() {
		// Input text is read as UTC and parsing stops after the milliseconds, so a value with or
		// without the trailing Z gives the same instant. Missing milliseconds cause a
		// ParseException, which is rethrown as JsonParseException.
		dateFormatSerializer = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		dateFormatSerializer.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public synchronized Date deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
		try {
			return new Date(dateFormatSerializer.parse(jsonElement.getAsString()).getTime());
		} catch (final ParseException e) {
			throw new JsonParseException(e);
		}
	}

	/**
	 * Synchronized because the shared SimpleDateFormat is not thread-safe.
	 */
	@Override
	public synchronized JsonElement serialize(final Date date, final Type type, final JsonSerializationContext jsonSerializationContext) {
		return new JsonPrimitive(dateFormatSerializer.format(date) + 'Z');
	}
}
