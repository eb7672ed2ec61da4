/*
 * Models one instance of a patient profile definition: a key, title and subtitle, the same
 * identifier, category and flag fields the definition carries, and three child lists of tag
 * elements, text elements and code collections. Scalars are written with putOpt and read with
 * optString or optBoolean. Each child list is written with JSONUtils.putJSONableList and read with
 * JSONUtils.getJSONableList, which is given the element class to build. Copying goes through
 * JSONUtils.jsonableCopy and Parcel restore through Data's constructor, and neither assigns a
 * field of this class here.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientProfileDefinitionInstance extends Data {
    private static final String JSON_KEY = "JSON_KEY";
    private static final String JSON_TITLE = "JSON_TITLE";
    private static final String JSON_SUBTITLE = "JSON_SUBTITLE";
    /**
     * The shared fields use the same key strings as PatientProfileDefinition, so a value such as
     * the patient id has one name in the JSON of both models.
     */
    private static final String JSON_PATIENT_PROFILE_DEFINITION_ID = "JSON_PATIENT_PROFILE_DEFINITION_ID";
    private static final String JSON_PATIENT_ID = "JSON_PATIENT_ID";
    private static final String JSON_DISTRIBUTOR_ID = "JSON_DISTRIBUTOR_ID";
    private static final String JSON_SPONSOR_ID = "JSON_SPONSOR_ID";
    private static final String JSON_CATEGORY = "JSON_CATEGORY";
    private static final String JSON_ALLOW_MULTIPLE_INSTANCES = "JSON_ALLOW_MULTIPLE_INSTANCES";
    private static final String JSON_TAG_ELEMENTS = "JSON_TAG_ELEMENTS";
    private static final String JSON_TEXT_ELEMENTS = "JSON_TEXT_ELEMENTS";
    private static final String JSON_CODE_COLLECTIONS = "JSON_CODE_COLLECTIONS";

    /**
     * Parcelable factory Android looks up by this exact public static name; newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<PatientProfileDefinitionInstance> CREATOR = new Parcelable.Creator<PatientProfileDefinitionInstance>() {
        public PatientProfileDefinitionInstance createFromParcel(Parcel in) {
            return new PatientProfileDefinitionInstance(in);
        }

        public PatientProfileDefinitionInstance[] newArray(int size) {
            return new PatientProfileDefinitionInstance[size];
        }
    };

    private String mKey;
    private String mTitle;
    private String mSubtitle;
    private String mPatientProfileDefinitionId;
    private String mPatientId;
    private String mDistributorId;
    private String mSponsorId;
    private String mCategory;
    /**
     * Boxed Boolean: null until set, and then left out of the JSON, while reading always yields
     * true or false.
     */
    private Boolean mAllowMultipleInstances;
    private List<PatientProfileTagElement> mTagElements;
    private List<PatientProfileTextElement> mTextElements;
    private List<PatientProfileCodeCollection> mCodeCollections;

    public PatientProfileDefinitionInstance() {
        super();
    }

    public PatientProfileDefinitionInstance(PatientProfileDefinitionInstance data) {
        super();

        // No field is assigned here, so the new object holds only what jsonableCopy places in it
        // from data.
        JSONUtils.jsonableCopy(data, this);
    }

    public String getKey() { return mKey; }
    public void setKey(String key) { mKey = key; }

    public String getTitle() { return mTitle; }
    public void setTitle(String title) { mTitle = title; }

    public String getSubtitle() { return mSubtitle; }
    public void setSubtitle(String subtitle) { mSubtitle = subtitle; }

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
     * The three list getters hand back the stored lists by reference, so a caller's edits change
     * this instance and its next JSON output.
     */
    public List<PatientProfileTagElement> getTagElements() { return mTagElements; }
    public void setTagElements(List<PatientProfileTagElement> tagElements) { mTagElements = tagElements; }

    public List<PatientProfileTextElement> getTextElements() { return mTextElements; }
    public void setTextElements(List<PatientProfileTextElement> textElements) { mTextElements = textElements; }

    public List<PatientProfileCodeCollection> getCodeCollections() { return mCodeCollections; }
    public void setCodeCollections(List<PatientProfileCodeCollection> codeCollections) { mCodeCollections = codeCollections; }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();

            // putOpt drops null values, so any unset string or flag is absent from the output
            // instead of being written as JSON null.
            obj.putOpt(JSON_KEY, mKey);
            obj.putOpt(JSON_TITLE, mTitle);
            obj.putOpt(JSON_SUBTITLE, mSubtitle);
            obj.putOpt(JSON_PATIENT_PROFILE_DEFINITION_ID, mPatientProfileDefinitionId);
            obj.putOpt(JSON_PATIENT_ID, mPatientId);
            obj.putOpt(JSON_DISTRIBUTOR_ID, mDistributorId);
            obj.putOpt(JSON_SPONSOR_ID, mSponsorId);
            obj.putOpt(JSON_CATEGORY, mCategory);
            obj.putOpt(JSON_ALLOW_MULTIPLE_INSTANCES, mAllowMultipleInstances);
            JSONUtils.putJSONableList(obj, JSON_TAG_ELEMENTS, mTagElements);
            JSONUtils.putJSONableList(obj, JSON_TEXT_ELEMENTS, mTextElements);
            JSONUtils.putJSONableList(obj, JSON_CODE_COLLECTIONS, mCodeCollections);

            return obj;
        }
        catch (JSONException ex) {
            // Wraps the checked JSONException in an unchecked one, so the failure reaches the
            // caller instead of a partial object.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // optString returns "" for a missing key, so strings that were null when written read back
        // as empty strings.
        mKey = obj.optString(JSON_KEY);
        mTitle = obj.optString(JSON_TITLE);
        mSubtitle = obj.optString(JSON_SUBTITLE);
        // The read order differs from the write order, which is harmless because each value is
        // looked up by key, not by position.
        mPatientId = obj.optString(JSON_PATIENT_ID);
        mDistributorId = obj.optString(JSON_DISTRIBUTOR_ID);
        mSponsorId = obj.optString(JSON_SPONSOR_ID);
        mPatientProfileDefinitionId = obj.optString(JSON_PATIENT_PROFILE_DEFINITION_ID);
        mCategory = obj.optString(JSON_CATEGORY);
        // A missing flag key reads as false, not null.
        mAllowMultipleInstances = obj.optBoolean(JSON_ALLOW_MULTIPLE_INSTANCES);
        // The class passed for each key must match the element type written under that key in
        // toJSONObject, or the lists are rebuilt as the wrong type.
        mTagElements = JSONUtils.getJSONableList(obj, JSON_TAG_ELEMENTS, PatientProfileTagElement.class);
        mTextElements = JSONUtils.getJSONableList(obj, JSON_TEXT_ELEMENTS, PatientProfileTextElement.class);
        mCodeCollections = JSONUtils.getJSONableList(obj, JSON_CODE_COLLECTIONS, PatientProfileCodeCollection.class);
    }

    private PatientProfileDefinitionInstance(Parcel in) {
        // Restores nothing itself; any parcel data is read by Data's constructor.
        super(in);
    }
}
