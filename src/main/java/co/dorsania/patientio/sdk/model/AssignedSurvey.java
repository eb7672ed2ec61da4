/*
 * A data item identifying an assigned survey by id and name, serialized under "surveyId" and
 * "surveyName" and copied through a JSON round trip.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignedSurvey
        extends Data {

    private static final String JSON_SURVEY_ID = "surveyId";
    private static final String JSON_SURVEY_NAME = "surveyName";

    public static final Parcelable.Creator<AssignedSurvey> CREATOR = new Parcelable.Creator<AssignedSurvey>() {

        @Override
        public AssignedSurvey createFromParcel(Parcel in) {
            return new AssignedSurvey(in);
        }

        @Override
        public AssignedSurvey[] newArray(int size) {
            return new AssignedSurvey[size];
        }
    };

    private String mSurveyId;
    private String mSurveyName;

    public AssignedSurvey() {
        super();
    }

    public AssignedSurvey(AssignedSurvey a) {
        super();
        // A null source or a failed round trip leaves both fields null.
        JSONUtils.jsonableCopy(a, this);
    }

    public String getSurveyName() {
        return mSurveyName;
    }

    public void setSurveyName(String surveyName) {
        mSurveyName = surveyName;
    }

    public String getSurveyId() {
        return mSurveyId;
    }

    public void setSurveyId(String surveyId) {
        mSurveyId = surveyId;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            // putOpt omits a key whose field is null, so the JSON contains only the fields that
            // are set.
            obj.putOpt(JSON_SURVEY_ID, mSurveyId);
            obj.putOpt(JSON_SURVEY_NAME, mSurveyName);
            return obj;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // optString yields an empty string for a missing key, so a null field does not come back
        // as null. For example, a survey with no name serializes without "surveyName" and reads
        // back with an empty name.
        mSurveyId = obj.optString(JSON_SURVEY_ID);
        mSurveyName = obj.optString(JSON_SURVEY_NAME);
    }

    /////////////////////
    // parcelable methods
    /////////////////////

    private AssignedSurvey(Parcel in) {
        super(in);
    }
}
