/*
 * Carries a task's place in a survey. It records the owning survey, the id other tasks branch to,
 * whether the task is the survey's first, and the rules that choose what follows it. Survey reads
 * isHead to find the start, matches branchingTaskId to resolve a jump target, and passes
 * branchingInfos to getNextTask. All fields round-trip through JSON under fixed keys.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyInfo extends Data {

    private static final String JSON_SURVEY_ID = "JSON_SURVEY_ID";
    private static final String JSON_BRANCHING_TASK_ID = "JSON_BRANCHING_TASK_ID";
    private static final String JSON_TASK_ID = "JSON_TASK_ID";
    private static final String JSON_IS_HEAD = "JSON_IS_HEAD";
    private static final String JSON_BRANCHING_INFOS = "JSON_BRANCHING_INFOS";

    /**
     * Only stored and serialized here; Survey's chain logic does not read it.
     */
    private String mSurveyId;

    //The id that other tasks' branching conditions refer to when jumping to this task
    private String mBranchingTaskId;

    private String mTaskId;

    //Whether this is the start of a survey or not
    private boolean mIsHead;

    //The branching logic conditions (which determine what taskId to jump to after answering the given task)
    private List<SurveyBranchingInfo> mBranchingInfos;

    public SurveyInfo() {
    }

    public String getSurveyId() {
        return mSurveyId;
    }

    public void setSurveyId(String surveyId) {
        this.mSurveyId = surveyId;
    }

    public String getBranchingTaskId() {
        return mBranchingTaskId;
    }

    public void setBranchingTaskId(String branchingTaskId) {
        this.mBranchingTaskId = branchingTaskId;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }

    public boolean isHead() {
        return mIsHead;
    }

    public void setIsHead(boolean isHead) {
        this.mIsHead = isHead;
    }

    /**
     * May be null; getNextTask checks for null and empty before iterating.
     */
    public List<SurveyBranchingInfo> getBranchingInfos() {
        return mBranchingInfos;
    }

    public void setBranchingInfos(List<SurveyBranchingInfo> branchingInfos) {
        this.mBranchingInfos = branchingInfos;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject ret = new JSONObject();
            ret.putOpt(JSON_SURVEY_ID, this.mSurveyId);
            ret.putOpt(JSON_BRANCHING_TASK_ID, this.mBranchingTaskId);
            ret.putOpt(JSON_TASK_ID, this.mTaskId);
            ret.putOpt(JSON_IS_HEAD, this.mIsHead);
            JSONUtils.putJSONableList(ret, JSON_BRANCHING_INFOS, mBranchingInfos);
            return ret;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) {
        this.mSurveyId = jsonObject.optString(JSON_SURVEY_ID);
        // A missing key gives an empty string, which Survey.getNextTask never matches because it
        // skips empty branching ids.
        this.mBranchingTaskId = jsonObject.optString(JSON_BRANCHING_TASK_ID);
        this.mTaskId = jsonObject.optString(JSON_TASK_ID);
        // A missing key means the task is not a head.
        this.mIsHead = jsonObject.optBoolean(JSON_IS_HEAD, false);
        // Each element is built as a SurveyBranchingInfo from the array under this key.
        this.mBranchingInfos = JSONUtils.getJSONableList(jsonObject, JSON_BRANCHING_INFOS, SurveyBranchingInfo.class);
    }

    /**
     * Used by CREATOR; Data handles reading the Parcel.
     */
    private SurveyInfo(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SurveyInfo> CREATOR = new Parcelable.Creator<SurveyInfo>() {
        public SurveyInfo createFromParcel(Parcel in) {
            return new SurveyInfo(in);
        }

        public SurveyInfo[] newArray(int size) {
            return new SurveyInfo[size];
        }
    };

}
