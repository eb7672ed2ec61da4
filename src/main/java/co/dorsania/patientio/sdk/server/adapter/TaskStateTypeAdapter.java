/*
 * Converts Task.State to and from result names that differ from the constant names: "NoResult" is
 * INCOMPLETE, "CompletedSuccessfully" is COMPLETE, "CompletedUnsuccessfully" is SKIPPED and
 * "InProgress" is IN_PROGRESS. JSON null passes through as Java null. Read is strict, treating an
 * unrecognised string as an error rather than substituting a default. Write uses the same four
 * pairs in reverse.
 */
package co.dorsania.patientio.sdk.server.adapter;

import co.dorsania.patientio.sdk.model.Task;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class TaskStateTypeAdapter extends TypeAdapter<Task.State> {

    @Override
    public Task.State read(JsonReader in) throws IOException {
        Task.State state;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            state = null;
        } else {
            String valueStr = in.nextString();
            if (valueStr.equals("NoResult")) {
                state = Task.State.INCOMPLETE;
            } else if (valueStr.equals("CompletedSuccessfully")) {
                state = Task.State.COMPLETE;
            } else if (valueStr.equals("CompletedUnsuccessfully")) {
                state = Task.State.SKIPPED;
            } else if (valueStr.equals("InProgress")) {
                state = Task.State.IN_PROGRESS;
            } else {
                // JsonSyntaxException is an unchecked Gson exception, so it escapes despite the
                // IOException signature and aborts the whole parse. Its message carries the
                // offending string.
                throw new JsonSyntaxException("Invalid task state: " + valueStr);
            }
        }
        return state;
    }

    @Override
    public synchronized void write(JsonWriter out, Task.State value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String valueStr;
            if (value == Task.State.INCOMPLETE) {
                valueStr = "NoResult";
            } else if (value == Task.State.COMPLETE) {
                valueStr = "CompletedSuccessfully";
            } else if (value == Task.State.SKIPPED) {
                valueStr = "CompletedUnsuccessfully";
            } else if (value == Task.State.IN_PROGRESS) {
                valueStr = "InProgress";
            } else {
                // Write reports an unmapped constant as a checked IOException, whereas read throws
                // an unchecked exception.
                throw new IOException("Invalid task state: " + value.toString());
            }
            out.value(valueStr);
        }
    }
}
