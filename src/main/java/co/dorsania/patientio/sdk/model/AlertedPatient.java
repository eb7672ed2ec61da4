/*
 * A patient record that also carries an alert count and an alert time, stored in JSON under
 * "alertCount" and "alertTime". The copy constructor copies through toJSONObject and
 * fromJSONObject, so the copy carries exactly the fields those two methods handle.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.joda.time.LocalDateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertedPatient
        extends Patient {

    public static final Parcelable.Creator<AlertedPatient> CREATOR = new Parcelable.Creator<AlertedPatient>() {

        @Override
        public AlertedPatient createFromParcel(Parcel in) {
            return new AlertedPatient(in);
        }

        @Override
        public AlertedPatient[] newArray(int size) {
            return new AlertedPatient[size];
        }
    };

    private static final String JSON_ALERT_COUNT = "alertCount";
    private static final String JSON_ALERT_TIME = "alertTime";

    private int mAlertCount;
    private LocalDateTime mAlertedTime;

    public AlertedPatient() {
        super();
    }

    /**
     * If p is null or the round trip throws, jsonableCopy returns false and this object keeps its
     * default values.
     */
    public AlertedPatient(AlertedPatient p) {
        super();
        JSONUtils.jsonableCopy(p, this);
    }

    public int getAlertCount() {
        return mAlertCount;
    }

    public void setAlertCount(int alertCount) {
        mAlertCount = alertCount;
    }

    public LocalDateTime getAlertedTime() {
        return mAlertedTime;
    }

    public void setAlertedTime(LocalDateTime alertedTime) {
        mAlertedTime = alertedTime;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            // The count is always written, even when zero. The time is omitted when null so that
            // fromJSONObject restores null.
            obj.put(JSON_ALERT_COUNT, mAlertCount);
            if (mAlertedTime != null) {
                obj.put(JSON_ALERT_TIME, mAlertedTime.toString());
            }

            return obj;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        mAlertCount = obj.optInt(JSON_ALERT_COUNT, 0);
        // The time string is the ISO text written by LocalDateTime.toString. A malformed value
        // makes parse throw; jsonableCopy catches this, while the JSONUtils get methods rethrow
        // it.
        mAlertedTime = obj.has(JSON_ALERT_TIME) ? LocalDateTime.parse(obj.optString(JSON_ALERT_TIME)) : null;
    }

    /////////////////////
    // parcelable methods
    /////////////////////

    private AlertedPatient(Parcel in) {

    }
}
