/*
 * Extends Patient with a created date held as a LocalDate and written under the key createdDate as
 * its toString text. The JSON built here contains only that date. The copy constructor and the
 * private parcel constructor both restore state from this JSON form through JSONUtils, so the date
 * is what they carry across.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatedDatePatient extends Patient {

    private static final String JSON_CREATED_DATE = "createdDate";

    /**
     * Null when no date is known; toJSONObject then writes an empty object.
     */
    private LocalDate mCreatedDate;

    public CreatedDatePatient() {
        super();
    }


    public CreatedDatePatient(CreatedDatePatient p) {
        // Fills this new object from p's JSON form through JSONUtils.jsonableCopy.
        JSONUtils.jsonableCopy(p, this);
    }

    public LocalDate getCreatedDate() {
        return mCreatedDate;
    }

    public void setCreatedDate(LocalDate createdDate) {
        mCreatedDate = createdDate;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            if(mCreatedDate != null) {
                // Written as the LocalDate's ISO text so that LocalDate.parse in fromJSONObject
                // can read it back.
                obj.put(JSON_CREATED_DATE, mCreatedDate.toString());
            }
            return obj;
        }
        catch(JSONException ex) {
            // JSON errors are rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // A missing key clears the date to null; otherwise the text must parse as a LocalDate or
        // parse throws.
        mCreatedDate = obj.has(JSON_CREATED_DATE) ? LocalDate.parse(obj.optString(JSON_CREATED_DATE)) : null;
    }


    public static final Parcelable.Creator<CreatedDatePatient> CREATOR =new Parcelable.Creator<CreatedDatePatient>() {
        @Override
        public CreatedDatePatient createFromParcel(Parcel source) {
            return new CreatedDatePatient(source);
        }

        @Override
        public CreatedDatePatient[] newArray(int size) {
            return new CreatedDatePatient[size];
        }
    };

    /**
     * The body reads the JSON form from the parcel to restore the created date.
     */
    private CreatedDatePatient(Parcel source) {
        JSONUtils.fromParcel(source, this);
    }
}
