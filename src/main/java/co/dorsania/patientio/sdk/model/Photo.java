/*
 * Holds a photo's id, name, description, full URL and thumbnail URL as a Data object with a JSON
 * form and a Parcel creator. Plain setters fill the fields. toJSONObject and fromJSONObject map
 * them one to one onto five fixed keys, and getBestThumbnailURL picks which link to show. Unlike
 * the invitation model, JSON errors here are rethrown unchecked rather than logged.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo extends Data {

    private static final String JSON_PHOTO_ID = "photoId";
    private static final String JSON_NAME = "name";
    private static final String JSON_DESCRIPTION = "description";
    private static final String JSON_URL = "URL";
    private static final String JSON_THUMBNAIL_URL = "thumbnailURL";

    private String mPhotoId;
    private String mName;
    private String mDescription;
    private String mURL;
    private String mThumbnailURL;

    public Photo() {
    }

    public Photo(Photo from) {
        JSONUtils.jsonableCopy(from, this);
    }

    public String getPhotoId() {
        return mPhotoId;
    }

    public void setPhotoId(String photoId) {
        this.mPhotoId = photoId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getURL() {
        return mURL;
    }

    public void setURL(String URL) {
        this.mURL = URL;
    }

    public String getThumbnailURL() {
        return mThumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.mThumbnailURL = thumbnailURL;
    }

    /**
     * Prefers the thumbnail and falls back to the full URL, returning null only when both are null
     * or empty; with an empty thumbnail and a URL of "a" it returns "a". The isEmpty check matters
     * because fromJSONObject turns missing keys into empty strings, not null.
     */
    public String getBestThumbnailURL() {
        return !TextUtils.isEmpty(mThumbnailURL) ? mThumbnailURL : !TextUtils.isEmpty(mURL) ? mURL : null;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            // Null fields are left out by putOpt rather than written as JSON null.
            obj.putOpt(JSON_PHOTO_ID, mPhotoId);
            obj.putOpt(JSON_NAME, mName);
            obj.putOpt(JSON_DESCRIPTION, mDescription);
            obj.putOpt(JSON_URL, mURL);
            obj.putOpt(JSON_THUMBNAIL_URL, mThumbnailURL);
            return obj;
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // obj must be non-null because there is no guard here; every field is overwritten, and a
        // missing key becomes an empty string.
        mPhotoId = obj.optString(JSON_PHOTO_ID);
        mName = obj.optString(JSON_NAME);
        mDescription = obj.optString(JSON_DESCRIPTION);
        mURL = obj.optString(JSON_URL);
        mThumbnailURL = obj.optString(JSON_THUMBNAIL_URL);
    }

    private Photo(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Photo> CREATOR
            = new Parcelable.Creator<Photo>() {
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
