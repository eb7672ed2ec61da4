/*
 * A patient record extended with an appointment date that has no time of day. It is stored in JSON
 * under "appointmentDate" in the text form LocalDate.toString produces and read back with
 * LocalDate.parse. The copy constructor copies through toJSONObject and fromJSONObject, so only
 * that date travels with the copy.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentDatePatient
        extends Patient {

    private static final String JSON_APPOINTMENT_DATE = "appointmentDate";

    public static final Parcelable.Creator<AppointmentDatePatient> CREATOR = new Parcelable.Creator<AppointmentDatePatient>() {

        @Override
        public AppointmentDatePatient createFromParcel(Parcel in) {
            return new AppointmentDatePatient(in);
        }

        @Override
        public AppointmentDatePatient[] newArray(int size) {
            return new AppointmentDatePatient[size];
        }
    };

    private LocalDate mAppointmentDate;

    public AppointmentDatePatient() {
        super();
    }

    public AppointmentDatePatient(AppointmentDatePatient p) {
        super();
        // Leaves the date null when p is null or the copy fails, since jsonableCopy returns false
        // instead of throwing.
        JSONUtils.jsonableCopy(p, this);
    }

    public LocalDate getAppointmentDate() {
        return mAppointmentDate;
    }

    public void setAppointmentDate(LocalDate appointmentDate) {
        mAppointmentDate = appointmentDate;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            if (mAppointmentDate != null) {
                obj.put(JSON_APPOINTMENT_DATE, mAppointmentDate.toString());
            }

            return obj;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // An absent key means null. A present value must be in the form LocalDate.toString writes,
        // or parse throws.
        mAppointmentDate = obj.has(JSON_APPOINTMENT_DATE) ? LocalDate.parse(obj.optString(JSON_APPOINTMENT_DATE)) : null;
    }

    /////////////////////
    // parcelable methods
    /////////////////////

    private AppointmentDatePatient(Parcel in) {

    }
}
