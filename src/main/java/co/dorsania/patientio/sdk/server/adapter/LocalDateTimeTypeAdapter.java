/*
 * Reads and writes Joda LocalDateTime as "yyyy-MM-dd'T'HH:mm:ss" text with no zone, and falls back
 * to ISO parsing when reading; JSON null maps to null.
 */
package co.dorsania.patientio.sdk.server.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LocalDateTimeTypeAdapter extends TypeAdapter<LocalDateTime> {

	@Override
	public LocalDateTime read(JsonReader in) throws IOException {
		LocalDateTime s = null;
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
		} else {
			String dateFormatAsString = in.nextString();
			DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
			try {
				// The fixed pattern is tried first; text it rejects goes to the fallback below.
				s = fmt.parseLocalDateTime(dateFormatAsString);
			} catch(Exception ex) {
			    // fall back to ISO parsing; unparseable input yields null
			    try {
					s = LocalDateTime.parse(dateFormatAsString);
				} catch(Exception ex2) {}
			}
		}
		return s;
	}

	@Override
	public synchronized void write(JsonWriter out, LocalDateTime value) throws IOException {
		if (value == null) {
			out.nullValue();
		} else {
			// Seconds are the finest field written, so 2021-03-04 10:15:30.250 becomes
			// "2021-03-04T10:15:30" and its milliseconds are not read back.
			DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
			String dateFormatAsString = fmt.print(value);
			out.value(dateFormatAsString);
		}
	}
}
