/*
 * Serialises Joda Instant values as ISO-8601 strings, writing the toString output in UTC and
 * reading it back with Instant.parse; JSON null stays null.
 */
package co.dorsania.patientio.sdk.server.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.joda.time.Instant;

public class InstantTypeAdapter extends TypeAdapter<Instant> {

	@Override
	public Instant read(JsonReader in) throws IOException {
		Instant s = null;
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
		} else {
			String dateFormatAsString = in.nextString();
			// Malformed text is not caught here, so the parser's exception propagates to the Gson
			// caller.
			s = Instant.parse(dateFormatAsString);
		}
		return s;
	}

	@Override
	public synchronized void write(JsonWriter out, Instant value) throws IOException {
		if (value == null) {
			out.nullValue();
		} else {
			String dateFormatAsString = value.toString();
			out.value(dateFormatAsString);
		}
	}
}
