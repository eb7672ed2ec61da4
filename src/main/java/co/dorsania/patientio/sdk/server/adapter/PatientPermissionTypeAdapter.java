/*
 * Serialises PatientPermissions by constant name, so the JSON text must equal a constant name
 * exactly; read falls back to None for unknown text.
 */
package co.dorsania.patientio.sdk.server.adapter;

import co.dorsania.patientio.sdk.server.model.PatientPermissions;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class PatientPermissionTypeAdapter extends TypeAdapter<PatientPermissions> {

	@Override
	public PatientPermissions read(JsonReader in) throws IOException {
		PatientPermissions s = null;
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
		} else {
			String patientPermissionStr = in.nextString();
			try {
				// valueOf is case-sensitive and throws for unmatched names such as lowercase
				// "none"; the catch turns that into None instead of failing the parse.
				s = PatientPermissions.valueOf(patientPermissionStr);
			} catch (Exception e) {
				s = PatientPermissions.None;
			}
		}
		return s;
	}

	@Override
	public synchronized void write(JsonWriter out, PatientPermissions value) throws IOException {
		if (value == null) {
			out.nullValue();
		} else {
			out.value(value.name());
		}
	}
}
