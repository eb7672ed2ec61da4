/*
 * Records one time card (an id, a user id, a patient id and a punch-in and punch-out
 * TimeCardAction) and converts it to and from a JSONObject. Values that may be unset are exposed
 * as Guava Optional values, while the patient id is returned as a plain String. toJSONObject and
 * fromJSONObject share the key constants, and JSONUtils handles the two nested punch actions.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import com.google.common.base.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeCard extends Data {


    private static final String JSON_ID = "JSON_ID";
    private static final String JSON_USER_ID = "JSON_USER_ID";
    private static final String JSON_PATIENT_ID = "JSON_PATIENT_ID";
    private static final String JSON_PUNCH_IN = "JSON_PUNCH_IN";
    private static final String JSON_PUNCH_OUT = "JSON_PUNCH_OUT";

    private TimeCardAction mPunchIn;
    private TimeCardAction mPunchOut;
    private String mId;
    private String mPatientId;
    private String mUserId;

    public TimeCard() {
    }

    public TimeCard(TimeCard card) {
        JSONUtils.jsonableCopy(card , this);
    }

    public TimeCard(String patientId) {
        mPatientId = patientId;
    }

    public TimeCard(String userId, String patientId) {
        mUserId = userId;
        mPatientId = patientId;
    }

    /**
     * Unlike the one- and two-argument overloads, this one sets the id. Those leave it null, so
     * getId reports absent until setId or fromJSONObject supplies one.
     */
    public TimeCard(String id, String userId, String patientId) {
        mId = id;
        mUserId = userId;
        mPatientId = patientId;
    }

    /**
     * Optional.fromNullable turns null into absent. After fromJSONObject, a missing id stays null,
     * which shows as absent.
     */
    public Optional<String> getId() {
        return Optional.fromNullable(mId);
    }
    public Optional<String> getUserId() {
        return Optional.fromNullable(mUserId);
    }

    public String getPatientId() {
        return mPatientId;
    }

    /**
     * Each punch is absent until set, so a card can hold a punch-in with no punch-out yet.
     */
    public Optional<TimeCardAction> getPunchIn() {
        return Optional.fromNullable(mPunchIn);
    }

    public Optional<TimeCardAction> getPunchOut() {
        return Optional.fromNullable(mPunchOut);
    }

    public void setId(String id) {
        mId = id;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setPatientId(String patientId) {
        mPatientId = patientId;
    }

    public void setPunchIn(TimeCardAction punchIn) {
        mPunchIn = punchIn;
    }

    public void setPunchOut(TimeCardAction punchOut) {
        mPunchOut = punchOut;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            // putOpt leaves out null ids, which then read back as null.
            obj.putOpt(JSON_ID, mId);
            obj.putOpt(JSON_USER_ID, mUserId);
            obj.putOpt(JSON_PATIENT_ID, mPatientId);
            JSONUtils.putJSONableObject(obj, JSON_PUNCH_IN, mPunchIn);
            JSONUtils.putJSONableObject(obj, JSON_PUNCH_OUT, mPunchOut);
            return obj;
        }
        catch (JSONException jsonEx) {
            throw new RuntimeException(jsonEx);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        mId = obj.optString(JSON_ID, null);
        // The user id gets the same null fallback as the id, so a missing one shows as absent from
        // getUserId.
        mUserId = obj.optString(JSON_USER_ID, null);
        // No null fallback is given here, so a missing patient id reads as an empty string, and
        // getPatientId does not return null after a read.
        mPatientId = obj.optString(JSON_PATIENT_ID);
        mPunchIn = JSONUtils.getJSONableObject(obj, JSON_PUNCH_IN, TimeCardAction.class);
        mPunchOut = JSONUtils.getJSONableObject(obj, JSON_PUNCH_OUT, TimeCardAction.class);
    }


    /**
     * Only CREATOR calls this; restoring fields is left to the Data constructor.
     */
    private TimeCard(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TimeCard> CREATOR = new Parcelable.Creator<TimeCard>() {

        @Override
        public TimeCard createFromParcel(Parcel source) {
            return new TimeCard(source);
        }

        @Override
        public TimeCard[] newArray(int size) {
            return new TimeCard[size];
        }
    };
}
