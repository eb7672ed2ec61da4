/*
 * Converts Joda LocalDate values to and from "yyyy-MM-dd" strings for Gson, so 4 March 2021 is
 * written as "2021-03-04"; JSON null maps to null.
 */
package co.dorsania.patientio.sdk.server.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LocalDateTypeAdapter extends TypeAdapter<LocalDate> {

	@Override
	public LocalDate read(JsonReader in) throws IOException {
		LocalDate s = null;
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
		} else {
			String dateFormatAsString = in.nextString();
			DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
			// There is no fallback here. Text that does not match the pattern makes the parser
			// throw, and read does not handle that exception.
			s = fmt.parseLocalDate(dateFormatAsString);
		}
		return s;
	}

	@Override
	public synchronized void write(JsonWriter out, LocalDate value) throws IOException {
		if (value == null) {
			out.nullValue();
		} else {
			DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
			String dateFormatAsString = fmt.print(value);
			out.value(dateFormatAsString);
		}
	}
}
