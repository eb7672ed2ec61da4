/*
 * Holds one task schedule (an assigned task or survey, its task class, a numeric target, a note,
 * three lists of schedule items and three flags) and converts it to and from a JSONObject keyed by
 * the constants below. toJSONObject and fromJSONObject must stay in step, since each key one
 * writes is the key the other reads. JSONUtils handles the nested objects, the item lists and the
 * enum. Reading assigns every field, so a key missing from the input replaces the old value with a
 * default instead of keeping it.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskSchedule extends Data {


    /**
     * These keys are shared by toJSONObject and fromJSONObject, so renaming one changes the stored
     * format, and JSON written under the old key would then read back with defaults.
     */
    private static final String JSON_ASSIGNED_SURVEY = "JSON_ASSIGNED_SURVEY";
    private static final String JSON_ASSIGNED_TASK = "JSON_ASSIGNED_TASK";
    private static final String JSON_ASSIGNED_TASK_CLASS = "JSON_ASSIGNED_TASK_CLASS";
    private static final String JSON_HAS_HAD_TREATMENT_TASK_SCHEDULE_ITEMS = "JSON_HAS_HAD_TREATMENT_TASK_SCHEDULE_ITEMS";
    private static final String JSON_HAS_HAD_WEEKLY_TASK_SCHEDULE_ITEMS = "JSON_HAS_HAD_WEEKLY_TASK_SCHEDULE_ITEMS";
    private static final String JSON_HAS_HAD_UNTIL_COMPLETE_TASK_SCHEDULE_ITEMS = "JSON_HAS_HAD_UNTIL_COMPLETE_TASK_SCHEDULE_ITEMS";
    private static final String JSON_TASK_SCHEDULE_ID = "JSON_TASK_SCHEDULE_ID";
    private static final String JSON_NOTES = "JSON_NOTES";
    private static final String JSON_TARGET = "JSON_TARGET";
    private static final String JSON_TREATMENT_SCHEDULE_ITEMS = "JSON_TREATMENT_SCHEDULE_ITEMS";
    private static final String JSON_UNTIL_COMPLETED_SCHEDULE_ITEMS = "JSON_UNTIL_COMPLETED_SCHEDULE_ITEMS";
    private static final String JSON_WEEKLY_SCHEDULE_ITEMS = "JSON_WEEKLY_SCHEDULE_ITEMS";

    private AssignedSurvey mAssignedSurvey;
    private Task mAssignedTask;
    private TaskClass mAssignedTaskClass;
    /**
     * Boxed, so these three flags can be null until set. putOpt leaves a null flag out of the
     * JSON, and fromJSONObject then reads it back as false, never null.
     */
    private Boolean mHasHadTreatmentTaskScheduleItems;
    private Boolean mHasHadWeeklyTaskScheduleItems;
    private Boolean mHashHadUntilCompleteTaskScheduleItems;
    private String mId;
    private String mNote;
    /**
     * Written on every toJSONObject call. JSONObject.put rejects NaN and infinite doubles with a
     * JSONException, which toJSONObject rethrows as a RuntimeException.
     */
    private double mTarget;
    private List<TreatmentTaskScheduleItem> mTreatmentScheduleItems;
    private List<UntilCompleteTaskScheduleItem> mUntilCompleteTaskScheduleItems;
    private List<WeeklyTaskScheduleItem> mWeeklyScheduleItems;

    public TaskSchedule() {
    }

    public TaskSchedule(TaskSchedule taskSchedule) {
        JSONUtils.jsonableCopy(taskSchedule , this);
    }

    public AssignedSurvey getAssignedSurvey() {
        return mAssignedSurvey;
    }

    public void setAssignedSurvey(AssignedSurvey assignedSurvey) {
        mAssignedSurvey = assignedSurvey;
    }

    public Task getAssignedTask() {
        return mAssignedTask;
    }

    public void setAssignedTask(Task assignedTask) {
        mAssignedTask = assignedTask;
    }

    public TaskClass getAssignedTaskClass() {
        return mAssignedTaskClass;
    }

    public void setAssignedTaskClass(TaskClass assignedTaskClass) {
        mAssignedTaskClass = assignedTaskClass;
    }

    public Boolean getHasHadTreatmentTaskScheduleItems() {
        return mHasHadTreatmentTaskScheduleItems;
    }

    public void setHasHadTreatmentTaskScheduleItems(Boolean hasHadTreatmentTaskScheduleItems) {
        mHasHadTreatmentTaskScheduleItems = hasHadTreatmentTaskScheduleItems;
    }

    public Boolean getHasHadWeeklyTaskScheduleItems() {
        return mHasHadWeeklyTaskScheduleItems;
    }

    public void setHasHadWeeklyTaskScheduleItems(Boolean hasHadWeeklyTaskScheduleItems) {
        mHasHadWeeklyTaskScheduleItems = hasHadWeeklyTaskScheduleItems;
    }

    public Boolean getHashHadUntilCompleteTaskScheduleItems() {
        return mHashHadUntilCompleteTaskScheduleItems;
    }

    public void setHashHadUntilCompleteTaskScheduleItems(Boolean hashHadUntilCompleteTaskScheduleItems) {
        mHashHadUntilCompleteTaskScheduleItems = hashHadUntilCompleteTaskScheduleItems;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        mNote = note;
    }

    public double getTarget() {
        return mTarget;
    }

    public void setTarget(double target) {
        mTarget = target;
    }

    /**
     * Returns the held list itself, not a copy, so a caller's changes to it show up in this
     * schedule.
     */
    public List<TreatmentTaskScheduleItem> getTreatmentScheduleItems() {
        return mTreatmentScheduleItems;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show up here.
     */
    public void setTreatmentScheduleItems(List<TreatmentTaskScheduleItem> treatmentScheduleItems) {
        mTreatmentScheduleItems = treatmentScheduleItems;
    }

    public List<UntilCompleteTaskScheduleItem> getUntilCompleteTaskScheduleItems() {
        return mUntilCompleteTaskScheduleItems;
    }

    public void setUntilCompleteTaskScheduleItems(List<UntilCompleteTaskScheduleItem> untilCompleteTaskScheduleItems) {
        mUntilCompleteTaskScheduleItems = untilCompleteTaskScheduleItems;
    }

    public List<WeeklyTaskScheduleItem> getWeeklyScheduleItems() {
        return mWeeklyScheduleItems;
    }

    public void setWeeklyScheduleItems(List<WeeklyTaskScheduleItem> weeklyScheduleItems) {
        mWeeklyScheduleItems = weeklyScheduleItems;
    }

    /**
     * Kind of work assigned. It is written with JSONUtils.putEnum and read back with getEnum.
     */
    public enum TaskClass {
        STANDARD,
        SURVEY,
        UNKNOWN
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            // The survey and task are written only when set, so a schedule without them has no
            // such keys in its JSON.
            if (mAssignedSurvey != null) JSONUtils.putJSONableObject(obj, JSON_ASSIGNED_SURVEY, mAssignedSurvey);
            if (mAssignedTask != null) JSONUtils.putJSONableObject(obj, JSON_ASSIGNED_TASK, mAssignedTask);
            JSONUtils.putEnum(obj, JSON_ASSIGNED_TASK_CLASS, mAssignedTaskClass);
            // putOpt skips a null value, so an unset flag, id or note is left out of the object
            // rather than stored as JSON null.
            obj.putOpt(JSON_HAS_HAD_TREATMENT_TASK_SCHEDULE_ITEMS, mHasHadTreatmentTaskScheduleItems);
            obj.putOpt(JSON_HAS_HAD_WEEKLY_TASK_SCHEDULE_ITEMS, mHasHadWeeklyTaskScheduleItems);
            obj.putOpt(JSON_HAS_HAD_UNTIL_COMPLETE_TASK_SCHEDULE_ITEMS, mHashHadUntilCompleteTaskScheduleItems);
            obj.putOpt(JSON_TASK_SCHEDULE_ID, mId);
            obj.putOpt(JSON_NOTES, mNote);
            obj.put(JSON_TARGET, mTarget);
            JSONUtils.putJSONableList(obj, JSON_TREATMENT_SCHEDULE_ITEMS, mTreatmentScheduleItems);
            JSONUtils.putJSONableList(obj, JSON_UNTIL_COMPLETED_SCHEDULE_ITEMS, mUntilCompleteTaskScheduleItems);
            JSONUtils.putJSONableList(obj, JSON_WEEKLY_SCHEDULE_ITEMS, mWeeklyScheduleItems);
            return obj;
        }
        catch (JSONException jsonEx) {
            // Callers need not handle JSONException; a failure here, such as a non-finite target,
            // surfaces as an unchecked RuntimeException wrapping it.
            throw new RuntimeException(jsonEx);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // Every field is assigned, so calling this on a used instance replaces all earlier state
        // rather than merging with it.
        mAssignedSurvey = JSONUtils.getJSONableObject(obj, JSON_ASSIGNED_SURVEY, AssignedSurvey.class);
        mAssignedTask = JSONUtils.getJSONableObject(obj, JSON_ASSIGNED_TASK, Task.class);
        mAssignedTaskClass = JSONUtils.getEnum(obj, JSON_ASSIGNED_TASK_CLASS, TaskClass.class);
        mHasHadTreatmentTaskScheduleItems = obj.optBoolean(JSON_HAS_HAD_TREATMENT_TASK_SCHEDULE_ITEMS, false);
        mHasHadWeeklyTaskScheduleItems = obj.optBoolean(JSON_HAS_HAD_WEEKLY_TASK_SCHEDULE_ITEMS, false);
        mHashHadUntilCompleteTaskScheduleItems = obj.optBoolean(JSON_HAS_HAD_UNTIL_COMPLETE_TASK_SCHEDULE_ITEMS, false);
        // optString without a fallback gives an empty string for a missing key, so an id or note
        // that was null when written comes back as an empty string, not null.
        mId = obj.optString(JSON_TASK_SCHEDULE_ID);
        mNote = obj.optString(JSON_NOTES);
        // A missing target reads as 0.0, the same value a new instance holds before setTarget is
        // called.
        mTarget = obj.optDouble(JSON_TARGET, 0.0);
        mTreatmentScheduleItems = JSONUtils.getJSONableList(obj, JSON_TREATMENT_SCHEDULE_ITEMS, TreatmentTaskScheduleItem.class);
        mUntilCompleteTaskScheduleItems = JSONUtils.getJSONableList(obj, JSON_UNTIL_COMPLETED_SCHEDULE_ITEMS, UntilCompleteTaskScheduleItem.class);
        mWeeklyScheduleItems = JSONUtils.getJSONableList(obj, JSON_WEEKLY_SCHEDULE_ITEMS, WeeklyTaskScheduleItem.class);
    }

    /**
     * Only CREATOR calls this; restoring field state is left to the Data constructor.
     */
    private TaskSchedule(Parcel in) {
        super(in);
    }

    /**
     * Android uses this to rebuild TaskSchedule objects, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<TaskSchedule> CREATOR = new Parcelable.Creator<TaskSchedule>() {

        @Override
        public TaskSchedule createFromParcel(Parcel source) {
            return new TaskSchedule(source);
        }

        @Override
        public TaskSchedule[] newArray(int size) {
            return new TaskSchedule[size];
        }
    };
}
