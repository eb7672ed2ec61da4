/*
 * Gson TypeAdapter for the weekly schedule stop type, with read and write as matching if/else
 * chains over fixed JSON spellings. JSON null reads as Java null, and a null value writes JSON
 * null. UNKNOWN is written as "Unknown", and that string reaches UNKNOWN only through read's
 * fallback. A write followed by a read still returns the same constant for all three.
 */
package co.dorsania.patientio.sdk.server.adapter;

import co.dorsania.patientio.sdk.model.WeeklyTaskScheduleItem;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Maps the weekly schedule stop type to and from "NoStop" and "OnInitialTreatment". Unmatched
 * strings read as UNKNOWN, which is written back as "Unknown".
 */
public class ScheduleStopTypeAdapter extends TypeAdapter<WeeklyTaskScheduleItem.WeeklyTaskScheduleStopType> {

    @Override
    public WeeklyTaskScheduleItem.WeeklyTaskScheduleStopType read(JsonReader in) throws IOException {
        WeeklyTaskScheduleItem.WeeklyTaskScheduleStopType type;
        if (in.peek() == JsonToken.NULL) {
            // The null token must be consumed here; leaving it would put the reader one token
            // behind for the rest of the enclosing object.
            in.nextNull();
            type = null;
        } else {
            // A JSON number comes back as its text here, and an object or array throws
            // IllegalStateException from the reader.
            String valueStr = in.nextString();
            if (valueStr.equals("NoStop")) {
                type = WeeklyTaskScheduleItem.WeeklyTaskScheduleStopType.NO_STOP;
            } else if (valueStr.equals("OnInitialTreatment")) {
                type = WeeklyTaskScheduleItem.WeeklyTaskScheduleStopType.ON_INITIAL_TREATMENT;
            } else {
                type = WeeklyTaskScheduleItem.WeeklyTaskScheduleStopType.UNKNOWN;
            }
        }
        return type;
    }

    @Override
    public synchronized void write(JsonWriter out, WeeklyTaskScheduleItem.WeeklyTaskScheduleStopType value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String valueStr;
            if (value == WeeklyTaskScheduleItem.WeeklyTaskScheduleStopType.NO_STOP) {
                valueStr = "NoStop";
            } else if (value == WeeklyTaskScheduleItem.WeeklyTaskScheduleStopType.ON_INITIAL_TREATMENT) {
                valueStr = "OnInitialTreatment";
            } else if (value == WeeklyTaskScheduleItem.WeeklyTaskScheduleStopType.UNKNOWN) {
                valueStr = "Unknown";
            } else {
                throw new IOException("Invalid stopType: " + value.toString());
            }
            out.value(valueStr);
        }
    }
}
