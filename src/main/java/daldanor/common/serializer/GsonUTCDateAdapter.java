/*
 * Converts java.util.Date to and from text using one SimpleDateFormat fixed to UTC. For example,
 * 1500 ms after a UTC midnight is written ending in T00:00:01.500Z. Reading returns a Timestamp,
 * which is a Date subclass.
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
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes dates as yyyy-MM-ddTHH:mm:ss.SSS in UTC, with a literal Z appended.
 */
public class GsonUTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

	/**
	 * The methods are synchronized because SimpleDateFormat is not thread-safe and one adapter
	 * instance is shared by every Gson built from GsonFactory.
	 */
	private final DateFormat dateFormatSerializer;

	public GsonUTCDateAdapter() {
		this.dateFormatSerializer = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
				Locale.getDefault());
		this.dateFormatSerializer.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Parsing reads from the start of the text and stops after the milliseconds, so a trailing Z
	 * is ignored. Text without the .SSS part fails and becomes a JsonParseException.
	 */
	@Override
	public synchronized Timestamp deserialize(final JsonElement jsonElement, final Type type,
			final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
		try {
			return new Timestamp(this.dateFormatSerializer.parse(jsonElement.getAsString()).getTime());
		} catch (final ParseException e) {
			throw new JsonParseException(e);
		}
	}

	@Override
	public synchronized JsonElement serialize(final Date date, final Type type,
			final JsonSerializationContext jsonSerializationContext) {
		return new JsonPrimitive(this.dateFormatSerializer.format(date) + 'Z');
	}
}
