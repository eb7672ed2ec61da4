/*
 * Describes one branching rule on a survey task. The operator decides how the user's answers are
 * compared with the values, and a match sends the survey to the task identified by the branching
 * task id. Survey.getNextTask evaluates these rules, and the fields round-trip through JSON under
 * fixed keys.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;
import co.dorsania.patientio.sdk.server.model.SurveyConditionOperator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyBranchingInfo extends Data {

    private static final String JSON_BRANCHING_TASK_ID = "JSON_BRANCHING_TASK_ID";
    private static final String JSON_VALUES = "JSON_VALUES";
    private static final String JSON_SURVEY_CONDITION_OPERATOR = "JSON_SURVEY_CONDITION_OPERATOR";

    /**
     * This is matched against SurveyInfo.getBranchingTaskId of the survey's tasks to find the
     * target.
     */
    private String mBranchingTaskId;
    /**
     * For Contains, these must include every answer; for Equals, they must form the same set as
     * the answers. getNextTask skips the rule when this is null, even for Default.
     */
    private List<String> mValues;
    /**
     * A null operator makes getNextTask skip this rule entirely.
     */
    private SurveyConditionOperator mSurveyConditionOperator;

    public SurveyBranchingInfo() {
    }

    public String getBranchingTaskId() {
        return mBranchingTaskId;
    }

    public void setBranchingTaskId(String branchingTaskId) {
        this.mBranchingTaskId = branchingTaskId;
    }

    public List<String> getValues() {
        return mValues;
    }

    public void setValues(List<String> values) {
        this.mValues = values;
    }

    public SurveyConditionOperator getSurveyConditionOperator() {
        return mSurveyConditionOperator;
    }

    public void setSurveyConditionOperator(SurveyConditionOperator surveyConditionOperator) {
        this.mSurveyConditionOperator = surveyConditionOperator;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject ret = new JSONObject();
            ret.putOpt(JSON_BRANCHING_TASK_ID, this.mBranchingTaskId);
            JSONUtils.putStringList(ret, JSON_VALUES, mValues);
            JSONUtils.putEnum(ret, JSON_SURVEY_CONDITION_OPERATOR, mSurveyConditionOperator);
            return ret;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) {
        // A missing key gives an empty string, which getNextTask treats as no target.
        this.mBranchingTaskId = jsonObject.optString(JSON_BRANCHING_TASK_ID);
        this.mValues = JSONUtils.getStringList(jsonObject, JSON_VALUES);
        this.mSurveyConditionOperator = JSONUtils.getEnum(jsonObject, JSON_SURVEY_CONDITION_OPERATOR, SurveyConditionOperator.class);
    }

    /**
     * Used by CREATOR; reading from the Parcel is left to Data.
     */
    private SurveyBranchingInfo(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SurveyBranchingInfo> CREATOR = new Parcelable.Creator<SurveyBranchingInfo>() {
        public SurveyBranchingInfo createFromParcel(Parcel in) {
            return new SurveyBranchingInfo(in);
        }

        public SurveyBranchingInfo[] newArray(int size) {
            return new SurveyBranchingInfo[size];
        }
    };

}
