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
 * Timestamps are written as yyyy-MM-ddTHH:mm:ss.SSS in UTC plus a literal Z;
 * precision below the millisecond is dropped.
 */
public class GsonUTCTimeStampAdapter implements JsonSerializer<Timestamp>, JsonDeserializer<Date> {

	private final DateFormat dateFormatSerializer;

	public GsonUTCTimeStampAdapter() {
		dateFormatSerializer = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		dateFormatSerializer.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Reading needs the milliseconds part; a trailing Z is ignored and the text is taken in UTC.
	 */
	@Override
	public synchronized Date deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
		try {
			return new Timestamp(dateFormatSerializer.parse(jsonElement.getAsString()).getTime());
		} catch (final ParseException e) {
			throw new JsonParseException(e);
		}
	}

	@Override
	public synchronized JsonElement serialize(final Timestamp date, final Type type, final JsonSerializationContext jsonSerializationContext) {
		return new JsonPrimitive(dateFormatSerializer.format(date) + 'Z');
	}
}
