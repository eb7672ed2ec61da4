/*
 * Converts Relationship to and from JSON strings and passes JSON null through as Java null. Read
 * recognises "Spouse" and "Child" and maps every other string to Other, while write emits the
 * constant's declared name.
 */
package co.dorsania.patientio.sdk.server.adapter;

import co.dorsania.patientio.sdk.server.model.Relationship;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class RelationshipTypeAdapter extends TypeAdapter<Relationship> {

    @Override
    public Relationship read(JsonReader in) throws IOException {
        Relationship relationship;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            relationship = null;
        } else {
            String valueStr = in.nextString();
            if (valueStr.equals("Spouse")) {
                relationship = Relationship.Spouse;
            } else if (valueStr.equals("Child")) {
                relationship = Relationship.Child;
            } else {
                // "Other" itself has no branch and arrives here along with any unrecognised value,
                // such as "Parent".
                relationship = Relationship.Other;
            }
        }
        return relationship;
    }

    @Override
    public synchronized void write(JsonWriter out, Relationship value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // name() gives the declared constant name, so Spouse writes "Spouse", the spelling
            // read expects. Renaming a constant changes the JSON.
            out.value(value.name());
        }
    }
}
