/*
 * A data item holding a single appointment date-time, stored in JSON under "dateTime" as ISO text.
 * The copy constructor copies through a JSON round trip, so a null or unreadable source leaves the
 * date-time null.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.joda.time.LocalDateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class Appointment
        extends Data {

    private static final String JSON_DATE_TIME = "dateTime";

    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {

        @Override
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    private LocalDateTime mDateTime;

    public Appointment() {
        super();
    }

    public Appointment(Appointment a) {
        super();
        JSONUtils.jsonableCopy(a, this);
    }

    public LocalDateTime getDateTime() {
        return mDateTime;
    }

    public void setDateTime(LocalDateTime dateTime) {
        mDateTime = dateTime;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();

            if (mDateTime != null) {
                // putOpt always writes a non-null string. A null date-time leaves the key out, so
                // it reads back as null.
                obj.putOpt(JSON_DATE_TIME, mDateTime.toString());
            }
            return obj;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // A missing key gives null rather than a parse error, but a present, malformed value makes
        // LocalDateTime.parse throw.
        mDateTime = obj.has(JSON_DATE_TIME) ? LocalDateTime.parse(obj.optString(JSON_DATE_TIME)) : null;
    }

    /////////////////////
    // parcelable methods
    /////////////////////

    private Appointment(Parcel in) {
        super(in);
    }
}
