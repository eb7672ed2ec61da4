/*
 * Describes one punch on a time card and converts it to and from a JSONObject. It holds an
 * optional latitude/longitude pair with its accuracy, a punch time, a note and a signature URI.
 * Each field is written only when set and read only when its key is present, so for any missing
 * key the field keeps its prior value. Location accuracy starts at 1.0 from the public
 * constructors, and from the Parcel one when it is still null.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import org.joda.time.LocalDateTime;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class TimeCardAction extends Data {

    private static final String JSON_LAT = "JSON_LAT";
    private static final String JSON_LON = "JSON_LON";
    private static final String JSON_LOC_ACCURACY = "JSON_LOC_ACCURACY";
    private static final String JSON_PUNCH_TIME = "JSON_PUNCH_TIME";
    private static final String JSON_NOTE = "JSON_NOTE";
    private static final String JSON_SIG_URI = "JSON_SIG_URI";

    /**
     * Latitude is first and longitude is second.
     */
    private Pair<Double, Double> mLatLon;
    private LocalDateTime mPunchTime;
    private String mNote;
    private String mSignatureUri;
    private Double mLocationAccuracy;

    public TimeCardAction() {
        mLocationAccuracy = 1.0;
    }

    public TimeCardAction(Pair<Double, Double> latLon, LocalDateTime punchTime) {
        mLatLon = latLon;
        mPunchTime = punchTime;
        mLocationAccuracy = 1.0;
    }

    public TimeCardAction(double lat, double lon, LocalDateTime punchTime) {
        this(new Pair<>(lat, lon), punchTime);
    }

    public Pair<Double, Double> getLatLon() {
        return mLatLon;
    }

    public void setLatLon(Pair<Double, Double> latLon) {
        mLatLon = latLon;
    }

    public Double getLocationAccuracy() {
        return mLocationAccuracy;
    }

    public void setLocationAccuracy(double locationAccuracy) {
        mLocationAccuracy = locationAccuracy;
    }

    public LocalDateTime getPunchTime() {
        return mPunchTime;
    }

    public void setPunchTime(LocalDateTime punchTime) {
        mPunchTime = punchTime;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        mNote = note;
    }

    public String getSignatureUri() {
        return mSignatureUri;
    }

    public void setSignatureUri(String signatureUri) {
        mSignatureUri = signatureUri;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            // Accuracy travels with the location: without a pair, none of the three location keys
            // are written, even though accuracy holds a value.
            if (mLatLon != null) {
                obj.put(JSON_LAT, mLatLon.first);
                obj.put(JSON_LON, mLatLon.second);
                obj.put(JSON_LOC_ACCURACY, mLocationAccuracy);
            }
            // TextUtils.isEmpty treats null and zero-length alike, so an empty note or signature
            // URI is left out of the JSON.
            if (!TextUtils.isEmpty(mNote)) {
                obj.putOpt(JSON_NOTE, mNote);
            }
            if (!TextUtils.isEmpty(mSignatureUri)) {
                obj.putOpt(JSON_SIG_URI, mSignatureUri);
            }
            // Joda's toString gives ISO-8601 text, which LocalDateTime.parse in fromJSONObject
            // reads back. A failure here is logged and only the punch time is dropped, so the rest
            // of the object is still built.
            if (mPunchTime != null) {
                try {
                    obj.putOpt(JSON_PUNCH_TIME, mPunchTime.toString());
                }
                catch (Exception e) {
                    Timber.e("Failure to serialize mPunchTime");
                }
            }
            return obj;
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // Both coordinates must be present; a lone latitude or longitude is ignored.
        if (obj.has(JSON_LAT) && obj.has(JSON_LON)) {
            mLatLon = new Pair<>(obj.optDouble(JSON_LAT), obj.optDouble(JSON_LON));
            // optDouble returns NaN when the accuracy key is missing, so a pair read without
            // accuracy gets NaN rather than 1.0.
            mLocationAccuracy = obj.optDouble(JSON_LOC_ACCURACY);
        }
        if (obj.has(JSON_NOTE)) {
            mNote = obj.optString(JSON_NOTE);
        }
        if (obj.has(JSON_SIG_URI)) {
            mSignatureUri = obj.optString(JSON_SIG_URI);
        }
        if (obj.has(JSON_PUNCH_TIME)) {
            try {
                // An unparsable timestamp is logged and leaves mPunchTime unchanged, so the other
                // fields still load.
                mPunchTime = LocalDateTime.parse(obj.optString(JSON_PUNCH_TIME));
            }
            catch (Exception e) {
                Timber.e(e, "Failure to deserialize punch time");
            }
        }
    }

    private TimeCardAction(Parcel in) {
        super(in);
        // Applies the same 1.0 default as the public constructors when the state restored by Data
        // has no accuracy.
        if (mLocationAccuracy == null) {
            mLocationAccuracy = 1.0;
        }
    }

    public static final Parcelable.Creator<TimeCardAction> CREATOR = new Parcelable.Creator<TimeCardAction>() {

        @Override
        public TimeCardAction createFromParcel(Parcel source) {
            return new TimeCardAction(source);
        }

        @Override
        public TimeCardAction[] newArray(int size) {
            return new TimeCardAction[size];
        }
    };
}
