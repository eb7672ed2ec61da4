/*
 * Holds a video call's room id and token, which Gson maps from the RoomId and Token keys, with
 * plain getters and setters for both.
 */
package co.dorsania.patientio.sdk.server.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class VideoCallModel {

    @SerializedName("RoomId")
    String mRoomId;

    @SerializedName("Token")
    String mToken;

    public VideoCallModel(String roomId, String token) {
        mRoomId = roomId;
        mToken = token;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public void setRoomId(String id) {
        mRoomId = id;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
