/*
 * Same conversion as the date-only adapter but down to the second, in the JVM's default time zone;
 * JSON null stays null.
 */
package daldanor.integracao.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Integration API field holding a date and time, written as yyyy-MM-dd'T'HH:mm:ss.
 */
public class DateTimeAdapter extends TypeAdapter<Date> {

	private static final String FORMATO = "yyyy-MM-dd'T'HH:mm:ss";

	@Override
	public void write(JsonWriter out, Date value) throws IOException {
		if (value == null)
			out.nullValue();
		else
			out.value(new SimpleDateFormat(FORMATO).format(value));
	}

	@Override
	public Date read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		String texto = in.nextString();
		try {
			// Milliseconds are dropped on write. Any zone or offset suffix in the input falls
			// outside the pattern, so it is ignored rather than applied.
			return new SimpleDateFormat(FORMATO).parse(texto);
		} catch (ParseException e) {
			// read may only throw IOException, so the parse failure is wrapped together with the
			// text that was read.
			throw new IOException("Data inválida: " + texto, e);
		}
	}
}
