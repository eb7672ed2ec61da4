/*
 * Models one tag element of a profile instance: a code, id, name and category as strings, plus two
 * lists of plain strings for sponsor tags and tags. The strings go to and from JSON with putOpt
 * and optString. The two lists go through JSONUtils.putStringList and getStringList, each under
 * its own key. Copying is left to JSONUtils.jsonableCopy, and Parcel restore to Data's
 * constructor.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientProfileTagElement extends Data {
    private static final String JSON_CODE = "JSON_CODE";
    private static final String JSON_ID = "JSON_ID";
    private static final String JSON_NAME = "JSON_NAME";
    /**
     * Sponsor tags and tags are kept apart under two keys, so the same tag string can sit in both
     * lists without merging.
     */
    private static final String JSON_SPONSOR_TAGS = "JSON_SPONSOR_TAGS";
    private static final String JSON_TAGS = "JSON_TAGS";
    private static final String JSON_CATEGORY = "JSON_CATEGORY";

    public static final Parcelable.Creator<PatientProfileTagElement> CREATOR = new Parcelable.Creator<PatientProfileTagElement>() {
        public PatientProfileTagElement createFromParcel(Parcel in) {
            return new PatientProfileTagElement(in);
        }

        public PatientProfileTagElement[] newArray(int size) {
            return new PatientProfileTagElement[size];
        }
    };

    private String mCode;
    private String mId;
    private String mName;
    /**
     * Both lists are stored and returned by reference, so callers that edit a returned list change
     * this element directly.
     */
    private List<String> mSponsorTags;
    private List<String> mTags;
    private String mCategory;

    public PatientProfileTagElement() {
        super();
    }

    public PatientProfileTagElement(PatientProfileTagElement data) {
        super();

        JSONUtils.jsonableCopy(data, this);
    }

    public String getCode() { return mCode; }
    public void setCode(String code) { mCode = code; }

    public String getId() { return mId; }
    public void setId(String id) { mId = id; }

    public String getName() { return mName; }
    public void setName(String name) { mName = name; }

    public List<String> getSponsorTags() { return mSponsorTags; }
    public void setSponsorTags(List<String> sponsorTags) { mSponsorTags = sponsorTags; }

    public List<String> getTags() { return mTags; }
    public void setTags(List<String> tags) { mTags = tags; }

    public String getCategory() { return mCategory; }
    public void setCategory(String category) { mCategory = category; }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();

            // putOpt leaves out null strings; the key order in the output carries no meaning,
            // since reading is by key.
            obj.putOpt(JSON_CODE, mCode);
            obj.putOpt(JSON_ID, mId);
            obj.putOpt(JSON_NAME, mName);
            JSONUtils.putStringList(obj, JSON_SPONSOR_TAGS, mSponsorTags);
            JSONUtils.putStringList(obj, JSON_TAGS, mTags);
            obj.putOpt(JSON_CATEGORY, mCategory);

            return obj;
        }
        catch (JSONException ex) {
            // Only the checked JSONException is wrapped in an unchecked one, so a failure is
            // thrown rather than returned as a partial object.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // optString turns a missing key into "", so a string that was null when written is empty
        // after a round trip.
        mCode = obj.optString(JSON_CODE);
        mId = obj.optString(JSON_ID);
        mName = obj.optString(JSON_NAME);
        // Each list is rebuilt from its key by getStringList, and what a missing key yields is
        // decided there, not in this class.
        mSponsorTags = JSONUtils.getStringList(obj, JSON_SPONSOR_TAGS);
        mTags = JSONUtils.getStringList(obj, JSON_TAGS);
        mCategory = obj.optString(JSON_CATEGORY);
    }

    private PatientProfileTagElement(Parcel in) {
        super(in);
    }
}
