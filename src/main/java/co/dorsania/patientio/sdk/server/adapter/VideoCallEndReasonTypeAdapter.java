/*
 * Converts VideoCallEndReason to and from JSON strings: four spellings map to the four named
 * reasons, JSON null maps to Java null both ways, and any other string reads as UNKNOWN. Write
 * emits UNKNOWN as "Unknown", which has no read branch but reaches UNKNOWN through the fallback.
 * All five constants therefore come back unchanged after a write and read.
 */
package co.dorsania.patientio.sdk.server.adapter;

import co.dorsania.patientio.sdk.model.VideoCallEndReason;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class VideoCallEndReasonTypeAdapter extends TypeAdapter<VideoCallEndReason> {

    @Override
    public VideoCallEndReason read(JsonReader in) throws IOException {
        VideoCallEndReason videoCallEndReason;
        if (in.peek() == JsonToken.NULL) {
            // The null token is consumed so the reader moves past this value.
            in.nextNull();
            videoCallEndReason = null;
        } else {
            // A number here comes back as its text, and an object or array throws
            // IllegalStateException from the reader.
            String valueStr = in.nextString();
            if (valueStr.equals("FinishedSuccessfully")) {
                videoCallEndReason = VideoCallEndReason.FINISHED_SUCCESSFULLY;
            } else if (valueStr.equals("NoResponseFromRecipient")) {
                videoCallEndReason = VideoCallEndReason.NO_RESPONSE_FROM_RECIPIENT;
            } else if (valueStr.equals("CanceledByCaller")) {
                videoCallEndReason = VideoCallEndReason.CANCELED_BY_CALLER;
            } else if (valueStr.equals("RejectedByRecipient")) {
                videoCallEndReason = VideoCallEndReason.REJECTED_BY_RECIPIENT;
            } else {
                // Matching is case-sensitive and exact, so "canceledByCaller" or
                // "CancelledByCaller" reads as UNKNOWN.
                videoCallEndReason = VideoCallEndReason.UNKNOWN;
            }
        }
        return videoCallEndReason;
    }

    @Override
    public synchronized void write(JsonWriter out, VideoCallEndReason value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String valueStr;
            if (value == VideoCallEndReason.FINISHED_SUCCESSFULLY) {
                valueStr = "FinishedSuccessfully";
            } else if (value == VideoCallEndReason.NO_RESPONSE_FROM_RECIPIENT) {
                valueStr = "NoResponseFromRecipient";
            } else if (value == VideoCallEndReason.CANCELED_BY_CALLER) {
                valueStr = "CanceledByCaller";
            } else if (value == VideoCallEndReason.REJECTED_BY_RECIPIENT) {
                valueStr = "RejectedByRecipient";
            } else if (value == VideoCallEndReason.UNKNOWN) {
                valueStr = "Unknown";
            } else {
                throw new IOException("Invalid videoCallEndReason: " + value.toString());
            }
            out.value(valueStr);
        }
    }
}
