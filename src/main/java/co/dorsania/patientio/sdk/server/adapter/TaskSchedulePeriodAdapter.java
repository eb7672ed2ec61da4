/*
 * Converts UntilCompleteTaskRepetition.TaskSchedulePeriod to and from the JSON strings "Once",
 * "Year", "Month", "Week" and "Day", passing JSON null through as Java null in both directions.
 * Read falls back to UNKNOWN for any other string rather than failing. Write throws IOException
 * for any constant without its own branch. The two methods are parallel if/else chains, so a new
 * period constant needs a branch in each.
 */
package co.dorsania.patientio.sdk.server.adapter;

import co.dorsania.patientio.sdk.model.UntilCompleteTaskRepetition;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class TaskSchedulePeriodAdapter extends TypeAdapter<UntilCompleteTaskRepetition.TaskSchedulePeriod> {

    @Override
    public UntilCompleteTaskRepetition.TaskSchedulePeriod read(JsonReader in) throws IOException {
        UntilCompleteTaskRepetition.TaskSchedulePeriod period;
        if (in.peek() == JsonToken.NULL) {
            // The null token is consumed so the next read starts on the following value.
            in.nextNull();
            period = null;
        } else {
            // A numeric token is returned as text here, so 1 becomes "1" and falls to UNKNOWN. An
            // object or array throws IllegalStateException.
            String valueStr = in.nextString();
            if (valueStr.equals("Once")) {
                period = UntilCompleteTaskRepetition.TaskSchedulePeriod.ONCE;
            } else if (valueStr.equals("Year")) {
                period = UntilCompleteTaskRepetition.TaskSchedulePeriod.YEAR;
            } else if (valueStr.equals("Month")) {
                period = UntilCompleteTaskRepetition.TaskSchedulePeriod.MONTH;
            } else if (valueStr.equals("Week")) {
                period = UntilCompleteTaskRepetition.TaskSchedulePeriod.WEEK;
            } else if (valueStr.equals("Day")) {
                period = UntilCompleteTaskRepetition.TaskSchedulePeriod.DAY;
            } else {
                // Matching is exact and case-sensitive, so "Weeks" and "week" both land here.
                period = UntilCompleteTaskRepetition.TaskSchedulePeriod.UNKNOWN;
            }
        }
        return period;
    }

    @Override
    public synchronized void write(JsonWriter out, UntilCompleteTaskRepetition.TaskSchedulePeriod value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String valueStr;
            if (value == UntilCompleteTaskRepetition.TaskSchedulePeriod.ONCE) {
                valueStr = "Once";
            } else if (value == UntilCompleteTaskRepetition.TaskSchedulePeriod.YEAR) {
                valueStr = "Year";
            } else if (value == UntilCompleteTaskRepetition.TaskSchedulePeriod.MONTH) {
                valueStr = "Month";
            } else if (value == UntilCompleteTaskRepetition.TaskSchedulePeriod.WEEK) {
                valueStr = "Week";
            } else if (value == UntilCompleteTaskRepetition.TaskSchedulePeriod.DAY) {
                valueStr = "Day";
            } else {
                throw new IOException("Invalid taskSchedulePeriod: " + value.toString());
            }
            out.value(valueStr);
        }
    }
}
