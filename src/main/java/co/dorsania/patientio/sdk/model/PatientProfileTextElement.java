/*
 * Models one free-text element of a profile instance as five strings: code, id, name, category and
 * the text itself. Each is written with putOpt, which leaves out nulls, and read back with
 * optString, which turns a missing key into an empty string. So a null field becomes "" after a
 * round trip. Copying is delegated to JSONUtils.jsonableCopy and Parcel restore to Data.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientProfileTextElement extends Data {
    private static final String JSON_CODE = "JSON_CODE";
    private static final String JSON_ID = "JSON_ID";
    private static final String JSON_NAME = "JSON_NAME";
    private static final String JSON_CATEGORY = "JSON_CATEGORY";
    private static final String JSON_TEXT = "JSON_TEXT";

    /**
     * Parcelable factory Android requires under this public static name; newArray returns an array
     * of nulls.
     */
    public static final Parcelable.Creator<PatientProfileTextElement> CREATOR = new Parcelable.Creator<PatientProfileTextElement>() {
        public PatientProfileTextElement createFromParcel(Parcel in) {
            return new PatientProfileTextElement(in);
        }

        public PatientProfileTextElement[] newArray(int size) {
            return new PatientProfileTextElement[size];
        }
    };

    private String mCode;
    private String mId;
    private String mName;
    private String mCategory;
    private String mText;

    public PatientProfileTextElement() {
        super();
    }

    public PatientProfileTextElement(PatientProfileTextElement data) {
        super();

        // Sets no field directly; the copy consists only of what jsonableCopy writes into this
        // object.
        JSONUtils.jsonableCopy(data, this);
    }

    public String getCode() { return mCode; }
    public void setCode(String code) { mCode = code; }

    public String getId() { return mId; }
    public void setId(String id) { mId = id; }

    public String getName() { return mName; }
    public void setName(String name) { mName = name; }

    public String getCategory() { return mCategory; }
    public void setCategory(String category) { mCategory = category; }

    public String getText() { return mText; }
    public void setText(String text) { mText = text; }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();

            obj.putOpt(JSON_CODE, mCode);
            obj.putOpt(JSON_ID, mId);
            obj.putOpt(JSON_NAME, mName);
            obj.putOpt(JSON_CATEGORY, mCategory);
            obj.putOpt(JSON_TEXT, mText);

            return obj;
        }
        catch (JSONException ex) {
            // Only string values are put, and the catch turns the checked JSONException into an
            // unchecked one for the caller.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        mCode = obj.optString(JSON_CODE);
        mId = obj.optString(JSON_ID);
        mName = obj.optString(JSON_NAME);
        mCategory = obj.optString(JSON_CATEGORY);
        // A missing JSON_TEXT key leaves the text as "", not null.
        mText = obj.optString(JSON_TEXT);
    }

    private PatientProfileTextElement(Parcel in) {
        // No field is read here; the parcel is handled by Data's constructor.
        super(in);
    }
}
