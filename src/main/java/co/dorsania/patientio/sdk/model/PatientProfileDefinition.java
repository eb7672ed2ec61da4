/*
 * Models one patient profile definition: string identifiers, a category, a multiple-instances flag
 * and a list of PatientProfileDefinitionInstance children. toJSONObject and fromJSONObject map
 * each field to and from a JSON object under the JSON_* keys. The child list goes through
 * JSONUtils, which is given the element class to build when reading. The copy constructor leaves
 * copying to JSONUtils.jsonableCopy and assigns no field itself, and the Parcel constructor only
 * hands the parcel to Data.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientProfileDefinition extends Data {
    /**
     * These strings are the stored JSON field names, and fromJSONObject reads the same constants,
     * so renaming one changes the format and loses that field when reading JSON written before.
     */
    private static final String JSON_PATIENT_PROFILE_DEFINITION_ID = "JSON_PATIENT_PROFILE_DEFINITION_ID";
    private static final String JSON_PATIENT_ID = "JSON_PATIENT_ID";
    private static final String JSON_DISTRIBUTOR_ID = "JSON_DISTRIBUTOR_ID";
    private static final String JSON_SPONSOR_ID = "JSON_SPONSOR_ID";
    private static final String JSON_CATEGORY = "JSON_CATEGORY";
    private static final String JSON_ALLOW_MULTIPLE_INSTANCES = "JSON_ALLOW_MULTIPLE_INSTANCES";
    private static final String JSON_INSTANCES = "JSON_INSTANCES";

    /**
     * Android finds this public static CREATOR field to rebuild instances from a Parcel; newArray
     * only allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<PatientProfileDefinition> CREATOR = new Parcelable.Creator<PatientProfileDefinition>() {
        public PatientProfileDefinition createFromParcel(Parcel in) {
            return new PatientProfileDefinition(in);
        }

        public PatientProfileDefinition[] newArray(int size) {
            return new PatientProfileDefinition[size];
        }
    };

    private String mPatientProfileDefinitionId;
    private String mPatientId;
    private String mDistributorId;
    private String mSponsorId;
    private String mCategory;
    /**
     * Boxed, so it can be null before it is set; toJSONObject then omits the key, but
     * fromJSONObject always stores a non-null value.
     */
    private Boolean mAllowMultipleInstances;
    private List<PatientProfileDefinitionInstance> mInstances;

    public PatientProfileDefinition() {
        super();
    }

    public PatientProfileDefinition(PatientProfileDefinition data) {
        super();

        JSONUtils.jsonableCopy(data, this);
    }

    public String getPatientProfileDefinitionId() { return mPatientProfileDefinitionId; }
    public void setPatientProfileDefinitionId(String id) { mPatientProfileDefinitionId = id; }

    public String getPatientId() { return mPatientId; }
    public void setPatientId(String patientId) { mPatientId = patientId; }

    public String getDistributorId() { return mDistributorId; }
    public void setDistributorId(String distributorId) { mDistributorId = distributorId; }

    public String getSponsorId() { return mSponsorId; }
    public void setSponsorId(String sponsorId) { mSponsorId = sponsorId; }

    public String getCategory() { return mCategory; }
    public void setCategory(String category) { mCategory = category; }

    public Boolean getAllowMultipleInstances() { return mAllowMultipleInstances; }
    public void setAllowMultipleInstances(Boolean allowMultipleInstances) { mAllowMultipleInstances = allowMultipleInstances; }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * object and in later JSON output.
     */
    public List<PatientProfileDefinitionInstance> getInstances() { return mInstances; }
    public void setInstances(List<PatientProfileDefinitionInstance> instances) { mInstances = instances; }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();

            // putOpt skips null values, so unset fields are left out of the object instead of
            // being written as JSON null.
            obj.putOpt(JSON_PATIENT_PROFILE_DEFINITION_ID, mPatientProfileDefinitionId);
            obj.putOpt(JSON_PATIENT_ID, mPatientId);
            obj.putOpt(JSON_DISTRIBUTOR_ID, mDistributorId);
            obj.putOpt(JSON_SPONSOR_ID, mSponsorId);
            obj.putOpt(JSON_CATEGORY, mCategory);
            obj.putOpt(JSON_ALLOW_MULTIPLE_INSTANCES, mAllowMultipleInstances);
            JSONUtils.putJSONableList(obj, JSON_INSTANCES, mInstances);

            return obj;
        }
        catch (JSONException ex) {
            // Turns the checked JSONException into an unchecked one, so the caller never gets a
            // partly built object back.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // optString gives an empty string for a missing key, so a field that was null when written
        // comes back as "" and not null.
        mPatientProfileDefinitionId = obj.optString(JSON_PATIENT_PROFILE_DEFINITION_ID);
        mPatientId = obj.optString(JSON_PATIENT_ID);
        mDistributorId = obj.optString(JSON_DISTRIBUTOR_ID);
        mSponsorId = obj.optString(JSON_SPONSOR_ID);
        mCategory = obj.optString(JSON_CATEGORY);
        // optBoolean gives false for a missing key, so a null flag becomes Boolean.FALSE after a
        // round trip.
        mAllowMultipleInstances = obj.optBoolean(JSON_ALLOW_MULTIPLE_INSTANCES);
        mInstances = JSONUtils.getJSONableList(obj, JSON_INSTANCES, PatientProfileDefinitionInstance.class);
    }

    private PatientProfileDefinition(Parcel in) {
        // Reads no field itself; anything restored from the parcel comes from Data's constructor.
        super(in);
    }
}
