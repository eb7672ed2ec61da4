/*
 * Converts Sex to and from one-letter JSON codes: "M" and "F" select MALE and FEMALE, JSON null
 * gives Java null, and every other string, "U" included, reads as UNKNOWN. Write emits "M", "F" or
 * "U", so each constant comes back unchanged after a write and read.
 */
package co.dorsania.patientio.sdk.server.adapter;

import co.dorsania.patientio.sdk.model.Sex;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SexTypeAdapter extends TypeAdapter<Sex> {

    @Override
    public Sex read(JsonReader in) throws IOException {
        Sex sex;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            sex = null;
        } else {
            String valueStr = in.nextString();
            if (valueStr.equals("M")) {
                sex = Sex.MALE;
            } else if (valueStr.equals("F")) {
                sex = Sex.FEMALE;
            } else {
                // Also catches lowercase "m" or "f", since equals is case-sensitive.
                sex = Sex.UNKNOWN;
            }
        }
        return sex;
    }

    @Override
    public synchronized void write(JsonWriter out, Sex value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String valueStr;
            if (value == Sex.MALE) {
                valueStr = "M";
            } else if (value == Sex.FEMALE) {
                valueStr = "F";
            } else if (value == Sex.UNKNOWN) {
                valueStr = "U";
            } else {
                // Only a constant outside the three handled above gets here.
                throw new IOException("Invalid sex: " + value.toString());
            }
            out.value(valueStr);
        }
    }
}
