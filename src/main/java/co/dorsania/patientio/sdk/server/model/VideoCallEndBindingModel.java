/*
 * Request body that reports why a video call ended; Gson writes the reason under the JSON key
 * VideoCallEndReason.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.VideoCallEndReason;

import com.google.gson.annotations.SerializedName;

public class VideoCallEndBindingModel {

    @SuppressWarnings({"unused", "SpellCheckingInspection"})
    @SerializedName("VideoCallEndReason")
    VideoCallEndReason mVideoCallEndReason;

    public VideoCallEndBindingModel(VideoCallEndReason videoCallEndReason)
    {
        mVideoCallEndReason = videoCallEndReason;
    }
}
