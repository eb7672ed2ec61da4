/*
 * Request body carrying the id of the video call's recipient.
 */
package co.dorsania.patientio.sdk.server.model;

public class VideoCallBindingModel {

    @SuppressWarnings("unused")
    private String RecipientId;

    public VideoCallBindingModel(String recipientId)
    {
        RecipientId = recipientId;
    }
}
