/*
 * Represents a patient in a shared-care relationship: an id, first and last names, a Relationship
 * and a PatientPermissions value. Both enums are stored in JSON by constant name and rebuilt with
 * valueOf. Renaming a constant therefore leaves that field unset when older stored data is read.
 * Exceptions are swallowed in both directions, so neither conversion throws. getFullName builds
 * the display name from the two name fields through LangUtils.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import co.dorsania.patientio.sdk.server.model.PatientPermissions;
import co.dorsania.patientio.sdk.server.model.Relationship;
import co.dorsania.patientio.sdk.utils.LangUtils;

import org.json.JSONObject;

public class SharedCarePatient extends Data {

    private static final String JSON_PATIENTID = "JSON_PATIENTID";
    private static final String JSON_FIRST_NAME = "JSON_FIRST_NAME";
    private static final String JSON_LAST_NAME = "JSON_LAST_NAME";
    private static final String JSON_RELATIONSHIP = "JSON_RELATIONSHIP";
    private static final String JSON_PERMISSION = "JSON_PERMISSION";

    private String mPatientId;
    private String mFirstName;
    private String mLastName;
    private Relationship mRelationship;
    private PatientPermissions mPermission;

    public SharedCarePatient() {

    }

    public String getPatientId() {
        return mPatientId;
    }

    public void setPatientId(String patientId) {
        this.mPatientId = patientId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public Relationship getRelationship() {
        return mRelationship;
    }

    public void setRelationship(Relationship relationship) {
        this.mRelationship = relationship;
    }

    public PatientPermissions getPermission() {
        return mPermission;
    }

    public void setPermission(PatientPermissions permission) {
        mPermission = permission;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt(JSON_PATIENTID, getPatientId());
            obj.putOpt(JSON_FIRST_NAME, getFirstName());
            obj.putOpt(JSON_LAST_NAME, getLastName());
            // A null relationship is left out. The permission line below has the same effect when
            // the permission is null, because putOpt drops a null value.
            if (getRelationship() != null) {
                obj.putOpt(JSON_RELATIONSHIP, getRelationship().name());
            }
            obj.putOpt(JSON_PERMISSION, getPermission() != null ? getPermission().name() : null);
        } catch (Exception ex) {
        }
        return obj;
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // A null obj leaves the patient unchanged. Otherwise the three strings are always
        // overwritten and become empty strings when their key is absent.
        if (obj != null) {
            mPatientId = obj.optString(JSON_PATIENTID);
            mFirstName = obj.optString(JSON_FIRST_NAME);
            mLastName = obj.optString(JSON_LAST_NAME);
            // unknown enum names are ignored and leave the field unchanged
            try {
                String value = obj.optString(JSON_RELATIONSHIP);
                // An absent or empty value skips the assignment, so a missing key keeps the
                // current relationship rather than clearing it.
                if (!TextUtils.isEmpty(value)) {
                    mRelationship = Relationship.valueOf(value);
                }
            } catch (Exception ex) {
            }
            try {
                String value = obj.optString(JSON_PERMISSION);
                // The permission follows the same rule: only a non-empty, known constant name
                // replaces it.
                if (!TextUtils.isEmpty(value)) {
                    mPermission = PatientPermissions.valueOf(value);
                }
            } catch (Exception ex) {
            }
        }
    }

    public String getFullName() {
        return LangUtils.formatName(getFirstName(), getLastName());
    }

    private SharedCarePatient(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SharedCarePatient> CREATOR
            = new Parcelable.Creator<SharedCarePatient>() {
        public SharedCarePatient createFromParcel(Parcel in) {
            return new SharedCarePatient(in);
        }

        public SharedCarePatient[] newArray(int size) {
            return new SharedCarePatient[size];
        }
    };
}
