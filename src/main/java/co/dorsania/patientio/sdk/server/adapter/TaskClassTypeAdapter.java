/*
 * Converts TaskSchedule.TaskClass to and from JSON strings, with "Standard" and "Survey" as the
 * recognised spellings and JSON null passed through as Java null. Read never fails on a string
 * value: anything else becomes UNKNOWN. Write has branches for STANDARD and SURVEY only and throws
 * IOException for any other constant.
 */
package co.dorsania.patientio.sdk.server.adapter;

import co.dorsania.patientio.sdk.model.TaskSchedule;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class TaskClassTypeAdapter extends TypeAdapter<TaskSchedule.TaskClass> {

    @Override
    public TaskSchedule.TaskClass read(JsonReader in) throws IOException {
        TaskSchedule.TaskClass tc;
        if (in.peek() == JsonToken.NULL) {
            // Consumes the null token so the reader advances past this value.
            in.nextNull();
            tc = null;
        } else {
            String valueStr = in.nextString();
            if (valueStr.equals("Standard")) {
                tc = TaskSchedule.TaskClass.STANDARD;
            } else if (valueStr.equals("Survey")) {
                tc = TaskSchedule.TaskClass.SURVEY;
            } else {
                // Matching is case-sensitive, so "survey" falls back to UNKNOWN rather than
                // SURVEY.
                tc = TaskSchedule.TaskClass.UNKNOWN;
            }
        }
        return tc;
    }

    @Override
    public synchronized void write(JsonWriter out, TaskSchedule.TaskClass value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String valueStr;
            if (value == TaskSchedule.TaskClass.STANDARD) {
                valueStr = "Standard";
            } else if (value == TaskSchedule.TaskClass.SURVEY) {
                valueStr = "Survey";
            } else {
                throw new IOException("Invalid taskClass: " + value.toString());
            }
            out.value(valueStr);
        }
    }
}
