/*
 * Converts the weekly schedule start type to and from JSON strings: "OnInitialTreatment" and
 * "OnScheduleStart" map to their constants, JSON null maps to Java null, and any other string
 * reads as UNKNOWN. Write reverses the mapping and spells UNKNOWN as "Unknown", which read turns
 * back into UNKNOWN through its fallback. Each of the three constants therefore survives a write
 * followed by a read.
 */
package co.dorsania.patientio.sdk.server.adapter;

import co.dorsania.patientio.sdk.model.WeeklyTaskScheduleItem;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ScheduleStartTypeAdapter extends TypeAdapter<WeeklyTaskScheduleItem.WeeklyTaskScheduleStartType> {

    @Override
    public WeeklyTaskScheduleItem.WeeklyTaskScheduleStartType read(JsonReader in) throws IOException {
        WeeklyTaskScheduleItem.WeeklyTaskScheduleStartType type;
        if (in.peek() == JsonToken.NULL) {
            // Consumes the null token so the reader sits on the next value when this returns.
            in.nextNull();
            type = null;
        } else {
            String valueStr = in.nextString();
            if (valueStr.equals("OnInitialTreatment")) {
                type = WeeklyTaskScheduleItem.WeeklyTaskScheduleStartType.ON_INITIAL_TREATMENT;
            } else if (valueStr.equals("OnScheduleStart")) {
                type = WeeklyTaskScheduleItem.WeeklyTaskScheduleStartType.ON_SCHEDULE_START;
            } else {
                // Fallback for "Unknown" and for any spelling not matched above. Because equals is
                // case-sensitive, "onScheduleStart" also lands here.
                type = WeeklyTaskScheduleItem.WeeklyTaskScheduleStartType.UNKNOWN;
            }
        }
        return type;
    }

    @Override
    public synchronized void write(JsonWriter out, WeeklyTaskScheduleItem.WeeklyTaskScheduleStartType value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String valueStr;
            if (value == WeeklyTaskScheduleItem.WeeklyTaskScheduleStartType.ON_INITIAL_TREATMENT) {
                valueStr = "OnInitialTreatment";
            } else if (value == WeeklyTaskScheduleItem.WeeklyTaskScheduleStartType.ON_SCHEDULE_START) {
                valueStr = "OnScheduleStart";
            } else if (value == WeeklyTaskScheduleItem.WeeklyTaskScheduleStartType.UNKNOWN) {
                valueStr = "Unknown";
            } else {
                // Reached only by a constant not listed above; the IOException stops the write.
                throw new IOException("Invalid startType: " + value.toString());
            }
            out.value(valueStr);
        }
    }
}
