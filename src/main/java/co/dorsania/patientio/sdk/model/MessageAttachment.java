/*
 * Holds one message attachment as two strings, a MIME type and a URI, written to JSON and read
 * back from it by toJSONObject and fromJSONObject. The copy constructor and the Data parcel path
 * rely on that JSON form to carry both values.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.json.JSONObject;

public class MessageAttachment extends Data {

    private static final String JSON_MIME_TYPE = "JSON_MIME_TYPE";
    private static final String JSON_URI = "JSON_URI";

    public MessageAttachment() {
    }

    /**
     * Stores both strings as given, without checking them.
     */
    public MessageAttachment(String mimeType, String uri) {
	    MimeType = mimeType;
	    Uri = uri;
    }

    public MessageAttachment(MessageAttachment messageAttachment) {
	    JSONUtils.jsonableCopy(messageAttachment, this);
    }

    public String getMimeType() {
	    return MimeType;
    }

    public void setMimeType(String mimeType) {
	    MimeType = mimeType;
    }

    public String getUri() {
	    return Uri;
    }

    public void setUri(String uri) {
	    Uri = uri;
    }

    /**
     * Both fields stay null after the no-argument constructor until set or read from JSON.
     */
    private String MimeType;
    private String Uri;

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();

            // put with a null value leaves the key out of the JSON.
            obj.put(JSON_MIME_TYPE, MimeType);
            obj.put(JSON_URI, Uri);
            return obj;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // A missing key reads back as an empty string rather than null.
        MimeType = obj.optString(JSON_MIME_TYPE);

        Uri = obj.optString(JSON_URI);
    }


    public static final Parcelable.Creator<MessageAttachment> CREATOR = new Parcelable.Creator<MessageAttachment>() {

        @Override
        public MessageAttachment[] newArray(int size) {
            return new MessageAttachment[size];
        }

        @Override
        public MessageAttachment createFromParcel(Parcel source) {
            return new MessageAttachment(source);
        }
    };

    private MessageAttachment(Parcel in) {
        super(in);
    }
}
