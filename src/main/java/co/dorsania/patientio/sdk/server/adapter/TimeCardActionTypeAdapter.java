/*
 * Converts TimeCardAction to and from JSON strings that spell each constant exactly as declared:
 * "None", "Checkin", "Checkout" and "UpdateState". JSON null reads as Java null, and a null value
 * writes JSON null. Read never fails on a string; anything unrecognised becomes None.
 */
package co.dorsania.patientio.sdk.server.adapter;

import co.dorsania.patientio.sdk.server.model.TimeCardAction;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class TimeCardActionTypeAdapter extends TypeAdapter<TimeCardAction> {

    @Override
    public TimeCardAction read(JsonReader in) throws IOException {
        TimeCardAction action;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            action = null;
        } else {
            String valueStr = in.nextString();
            if (valueStr.equals("None")) {
                action = TimeCardAction.None;
            } else if (valueStr.equals("Checkin")) {
                action = TimeCardAction.Checkin;
            } else if (valueStr.equals("Checkout")) {
                action = TimeCardAction.Checkout;
            } else if (valueStr.equals("UpdateState")) {
                action = TimeCardAction.UpdateState;
            } else {
                action = TimeCardAction.None;
            }
        }
        return action;
    }

    @Override
    public synchronized void write(JsonWriter out, TimeCardAction value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String valueStr;
            if (value == TimeCardAction.None) {
                valueStr = "None";
            } else if (value == TimeCardAction.Checkin) {
                valueStr = "Checkin";
            } else if (value == TimeCardAction.Checkout) {
                valueStr = "Checkout";
            } else if (value == TimeCardAction.UpdateState) {
                valueStr = "UpdateState";
            } else {
                // Reached only by a constant not covered by the four branches above.
                throw new IOException("Invalid TimeCardAction: " + value.toString());
            }
            out.value(valueStr);
        }
    }
}
