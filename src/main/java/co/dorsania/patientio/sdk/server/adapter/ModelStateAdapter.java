/*
 * Reads and writes ModelState as a JSON object in which each key maps to an array of message
 * strings, for example {"email":["Required"]}. Reading collects the pairs into a HashMap of name
 * to list. JSON null, a null value or a null map all map to JSON null.
 */
package co.dorsania.patientio.sdk.server.adapter;

import co.dorsania.patientio.sdk.server.model.ModelState;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ModelStateAdapter extends TypeAdapter<ModelState> {

	@Override
	public ModelState read(JsonReader in) throws IOException {
		ModelState modelState = null;

		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
		} else {
			// Each value must be an array of strings; any other token makes the begin or next
			// calls throw. A key repeated in the object keeps only its last array, since put
			// replaces the earlier one, and {} yields a ModelState with an empty map.
			HashMap<String, ArrayList<String>> map = new HashMap<>();
			in.beginObject();
			while (in.hasNext()) {
				String name = in.nextName();
				in.beginArray();
				ArrayList<String> messages = new ArrayList<>();
				while (in.hasNext()) {
					messages.add(in.nextString());
				}
				in.endArray();
				map.put(name, messages);
			}
			in.endObject();

			modelState = new ModelState(map);
		}
		return modelState;
	}

	@Override
	public synchronized void write(JsonWriter out, ModelState value) throws IOException {

		if (value == null || value.getModelStateData() == null) {
			out.nullValue();
		} else {
			out.beginObject();
			Set<String> keys = value.getModelStateData().keySet();
			// Keys come out in the map's key-set order, so field order in the written object can
			// differ from the order in which the fields were read.
			for (String key : keys) {
				out.name(key);
				out.beginArray();
				ArrayList<String> messages = value.getModelStateData().get(key);
				for (String message : messages) {
					out.value(message);
				}
				out.endArray();
			}
			out.endObject();
		}
	}
}
