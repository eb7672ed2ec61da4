/*
 * Models one task: its ids, text, state, measurement type and unit, choices, recorded data and
 * survey info, plus rules that pick how the task is shown and charted. Instances are built empty,
 * copied from another Task through JSONUtils.jsonableCopy, rebuilt from a Parcel through CREATOR,
 * or filled by fromJSONObject, and toJSONObject writes the same keys back. Several getters replace
 * null fields with defaults (INCOMPLETE, UNKNOWN) or blank data with null. shouldShowTarget,
 * shouldShowGraph and shouldShowOutcome read the raw fields instead, so a null type or unit can
 * give a different answer there than through the getters.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import com.google.common.base.Optional;

import java.util.List;

import org.joda.time.LocalDateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class Task extends Data {
    /**
     * Result of getChartingMethod; NONE is its fallback for every case its rules don't map to a
     * chart style.
     */
    public enum ChartingMethod {
        RANGE_LINE, BUBBLE, BAR, NONE
    }

    /**
     * UNKNOWN is what getMeasurementUnit returns when no unit is set, and in getChartingMethod it
     * falls to the default branch that decides by measurement type.
     */
    public enum MeasurementUnit {
        POUNDS, KILOGRAMS, STEPS, MILES, KILOMETERS, CENTIMETERS, INCHES, FEET, HOURS, MILLIMETER_MERCURY,
        MILLIGRAMS_PER_DECILITRE, BEATS_PER_MINUTE, WATER_OUNCES, WATER_MILLILITERS, DEGREES_FAHRENHEIT,
        DEGREES_CELSIUS, OXYGEN_SATURATION, PAIN_SCALE, DECIMAL, INTEGER, DATETIME_RANGE, NET_PROMOTER_SCORE, UNKNOWN
    }

    public enum MeasurementType {
        APPOINTMENT, BOOLEAN, CHECKLIST, NUMERIC, NUMERIC_WITH_GOAL,
        MULTIPLE_CHOICE_SINGLE, MULTIPLE_CHOICE_MULTIPLE, SIGNATURE, INTERVAL, PHOTO, STRING, DATE, UNKNOWN
    }

    public enum ContentType {
        PATIENTIO_EDUCATION, YOUTUBE, VIMEO, HEALTHWISE, IMAGE, UNKNOWN
    }

    /**
     * INCOMPLETE is the default both in the no-argument constructor and when JSON carries no
     * state.
     */
    public enum State {
        INCOMPLETE, COMPLETE, SKIPPED, IN_PROGRESS
    }

    /**
     * These keys are shared by toJSONObject and fromJSONObject; renaming one changes the format in
     * both directions, so JSON that uses the old key would no longer be read.
     */
    private static final String JSON_TASK_ID = "taskId";
    private static final String JSON_TASK_SCHEDULE_ID = "taskScheduleId";
    private static final String JSON_SPONSOR_ID = "sponsorId";
    private static final String JSON_CARE_PLAN_ID = "carePlanId";
    private static final String JSON_NAME = "name";
    private static final String JSON_DESCRIPTION = "description";
    private static final String JSON_TASK_NOTE = "taskNote";
    private static final String JSON_STATE = "state";
    private static final String JSON_MEASUREMENT_TYPE = "measurementType";
    private static final String JSON_CONTENT_TYPE = "contentType";
    private static final String JSON_MEASUREMENT_UNIT = "measurementUnit";
    private static final String JSON_GOAL_NUMBER = "goalNumber";
    private static final String JSON_PATIENT_ASSIGNABLE = "patientAssignable";
    private static final String JSON_CHOICES = "choices";
    private static final String JSON_TASK_CONTENT_URL = "taskContentURL";
    private static final String JSON_SCHEDULED_TIME_PERIOD = "scheduledTimePeriod";
    private static final String JSON_DATA = "data";
    private static final String JSON_TAGS = "tags";
    private static final String JSON_INCLUDED_TRENDS = "includedInTrends";
    private static final String JSON_MEASUREMENT_DATE_TIME = "measurementDateTime";
    private static final String JSON_NOTES = "notes";
    private static final String JSON_SURVEY_INFO = "surveyInfo";
    private static final String JSON_ALERTED = "alerted";

    private String mTaskId;
    private String mTaskScheduleId;
    private String mSponsorId;
    private String mCarePlanId;
    private String mName;
    private String mTaskDescription;
    private String mTaskNote;
    private List<String> mTags;
    private State mState;
    private MeasurementType mMeasurementType;
    private ContentType mContentType;
    private MeasurementUnit mMeasurementUnit;
    /**
     * Holds 0 both when unset and when the key is absent from JSON, so a goal of 0 can't be told
     * apart from no goal.
     */
    private double mGoalNumber;
    private boolean mPatientAssignable;
    private List<String> mChoices;
    private String mTaskContentURL;
    private String mScheduledTimePeriod;
    private String mData;
    private LocalDateTime mMeasurementDateTime;
    private String mNotes;
    private SurveyInfo mSurveyInfo;
    private boolean mIncludedInTrends;
    private boolean mIsAlerted;

    //region Getters and setters
    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }

    public String getTaskScheduleId() {
        return mTaskScheduleId;
    }

    public void setTaskScheduleId(String taskScheduleId) {
        this.mTaskScheduleId = taskScheduleId;
    }

    public String getSponsorId() {
        return mSponsorId;
    }

    public void setSponsorId(String sponsorId) {
        this.mSponsorId = sponsorId;
    }

    public String getCarePlanId() {
        return mCarePlanId;
    }

    public void setCarePlanId(String carePlanId) {
        this.mCarePlanId = carePlanId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getTaskDescription() {
        return mTaskDescription;
    }

    public void setTaskDescription(String taskDescription) {
        this.mTaskDescription = taskDescription;
    }

    public String getTaskNote() {
        return mTaskNote;
    }

    /**
     * Looks for the task note for this Task, but falls back to the task description if it doesn't exist.
     *
     * @return The taskNote if not null or empty, otherwise the description if not null or empty, otherwise null.
     */
    public String getTaskNoteOrDescription() {
        // An empty string counts as missing as well as null. This matters because fromJSONObject
        // stores "" rather than null for absent keys. Example: note "" and description "Walk
        // daily" returns "Walk daily".
        if (getTaskNote() != null && getTaskNote().length() != 0) {
            return getTaskNote();
        } else if (getTaskDescription() != null && getTaskDescription().length() != 0) {
            return getTaskDescription();
        }
        return null;
    }

    public void setTaskNote(String taskNote) {
        this.mTaskNote = taskNote;
    }

    public List<String> getTags() {
        return mTags;
    }

    public void setTags(List<String> tags) {
        this.mTags = tags;
    }

    public State getState() {
        // Never returns null: a state cleared with setState(null) reads back as INCOMPLETE, while
        // toJSONObject still passes the raw field.
        return mState != null ? mState : State.INCOMPLETE;
    }

    public void setState(State state) {
        this.mState = state;
    }

    /**
     * @return the measurement type, or UNKNOWN if none is set.
     */
    public MeasurementType getMeasurementType() {
        return mMeasurementType == null ? MeasurementType.UNKNOWN : mMeasurementType;
    }

    public void setMeasurementType(MeasurementType measurementType) {
        this.mMeasurementType = measurementType;
    }

    public MeasurementUnit getMeasurementUnit() {
        return mMeasurementUnit == null ? MeasurementUnit.UNKNOWN : mMeasurementUnit;
    }

    public void setMeasurementUnit(MeasurementUnit measurementUnit) {
        this.mMeasurementUnit = measurementUnit;
    }

    public ContentType getContentType() {
        return mContentType == null ? ContentType.UNKNOWN : mContentType;
    }

    public void setContentType(ContentType mContentType) {
        this.mContentType = mContentType;
    }

    public double getGoalNumber() {
        return mGoalNumber;
    }

    public void setGoalNumber(double goalNumber) {
        this.mGoalNumber = goalNumber;
    }

    public boolean isPatientAssignable() {
        return mPatientAssignable;
    }

    public void setPatientAssignable(boolean patientAssignable) {
        this.mPatientAssignable = patientAssignable;
    }

    public List<String> getChoices() {
        return mChoices;
    }

    public void setChoices(List<String> choices) {
        this.mChoices = choices;
    }

    public String getTaskContentURL() {
        return mTaskContentURL;
    }

    public void setTaskContentURL(String taskContentURL) {
        this.mTaskContentURL = taskContentURL;
    }

    public String getScheduledTimePeriod() {
        return mScheduledTimePeriod;
    }

    public void setScheduledTimePeriod(String scheduledTimePeriod) {
        this.mScheduledTimePeriod = scheduledTimePeriod;
    }

    public String getData() {
        // Blank or whitespace-only data, such as "  " or the "" that fromJSONObject stores for a
        // missing key, is reported as null; toJSONObject still writes the raw value.
        return mData == null || mData.trim().equals("") ? null : mData;
    }

    public void setData(String data) {
        this.mData = data;
    }

    public LocalDateTime getMeasurementDateTime() {
        return mMeasurementDateTime;
    }

    public void setMeasurementDateTime(LocalDateTime measurementDateTime) {
        this.mMeasurementDateTime = measurementDateTime;
    }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String notes){mNotes = notes; }

    public void setSurveyInfo(SurveyInfo info) {
        this.mSurveyInfo = info;
    }

    public Optional<SurveyInfo> getSurveyInfo() {
        // Wraps the possibly null field in Guava's Optional so callers must handle absence;
        // setSurveyInfo(null) makes it absent.
        return Optional.fromNullable(mSurveyInfo);
    }

    public boolean isIncludedInTrends() {
        return mIncludedInTrends;
    }

    public void setIncludedInTrends(boolean includedInTrends) {
        this.mIncludedInTrends = includedInTrends;
    }

    public boolean isAlerted() {
        return mIsAlerted;
    }

    public void setIsAlerted(boolean isAlerted) {
        this.mIsAlerted = isAlerted;
    }
    //endregion

    public Task() {
        // Sets INCOMPLETE directly so the raw field, which toJSONObject writes, starts non-null.
        mState = State.INCOMPLETE;
    }

    /**
     * Clones the given task into this task.
     *
     * @param task Task to clone.
     */
    public Task(Task task) {
        // Copies through JSONUtils.jsonableCopy instead of assigning fields; the no-argument
        // constructor's INCOMPLETE default is not set here.
        JSONUtils.jsonableCopy(task, this);
    }

    /**
     * True only for NUMERIC or NUMERIC_WITH_GOAL tasks whose unit is not mercury, pain scale or
     * UNKNOWN. The raw fields are compared, so a null unit passes the unit checks: a NUMERIC task
     * with no unit returns true, while one set to UNKNOWN returns false.
     */
    public boolean shouldShowTarget() {
        return (mMeasurementType == Task.MeasurementType.NUMERIC || mMeasurementType == MeasurementType.NUMERIC_WITH_GOAL)
                && mMeasurementUnit != MeasurementUnit.MILLIMETER_MERCURY && mMeasurementUnit != MeasurementUnit.PAIN_SCALE
                && mMeasurementUnit != MeasurementUnit.UNKNOWN;
    }

    /**
     * Numeric tasks qualify unless their unit is NET_PROMOTER_SCORE; a null type returns false
     * because the raw field is compared.
     */
    public boolean shouldShowGraph() {
        return (mMeasurementType == MeasurementType.NUMERIC
                || mMeasurementType == MeasurementType.NUMERIC_WITH_GOAL)
                && mMeasurementUnit != MeasurementUnit.NET_PROMOTER_SCORE;
    }

    /**
     * Unlike the other two checks, DATE tasks also qualify and the unit plays no part.
     */
    public boolean shouldShowOutcome() {
        return mMeasurementType == MeasurementType.NUMERIC
                || mMeasurementType == MeasurementType.NUMERIC_WITH_GOAL
                || mMeasurementType == MeasurementType.DATE;
    }

    public ChartingMethod getChartingMethod() {
        // First rule: a checklist or boolean task with a non-empty content URL gets NONE whatever
        // its choices or unit. Getters are used here, so a null type or unit reads as UNKNOWN.
        if ((getMeasurementType() == Task.MeasurementType.CHECKLIST || getMeasurementType() == MeasurementType.BOOLEAN) && getTaskContentURL() != null && getTaskContentURL().length() != 0) {
            return ChartingMethod.NONE;
        } else if (mChoices != null && mChoices.size() > 0) {
            return ChartingMethod.BUBBLE;
        } else {
            // getMeasurementUnit maps null to UNKNOWN, so a missing unit drops to the default
            // branch. Example: NUMERIC with no unit reaches the inner switch and returns
            // RANGE_LINE, while STEPS returns BAR whatever the type.
            switch (getMeasurementUnit()) {
                case POUNDS:
                case KILOGRAMS:
                case MILLIMETER_MERCURY:
                case WATER_OUNCES:
                case WATER_MILLILITERS:
                case BEATS_PER_MINUTE:
                    return ChartingMethod.RANGE_LINE;
                case STEPS:
                case MILES:
                case KILOMETERS:
                case PAIN_SCALE:
                    return ChartingMethod.BAR;
                default: // The unit doesn't decide it, fall back to the measurement type
                    // Reached only for units not listed above. A CHECKLIST with no content URL and
                    // no choices still gets BUBBLE here.
                    switch (getMeasurementType()) {
                        case BOOLEAN:
                            return ChartingMethod.NONE;
                        case CHECKLIST:
                        case MULTIPLE_CHOICE_SINGLE:
                        case MULTIPLE_CHOICE_MULTIPLE:
                            return ChartingMethod.BUBBLE;
                        case NUMERIC:
                        case NUMERIC_WITH_GOAL:
                            return ChartingMethod.RANGE_LINE;
                        case APPOINTMENT:
                        case PHOTO:
                        case SIGNATURE:
                        case DATE:
                        case STRING:
                        default:
                            return ChartingMethod.NONE;
                    }
            }
        }
    }

    /**
     * The comparison operator.
     *
     * @param task Task to compare to.
     * @return True if the taskID and scheduledTimePeriod of this task and the given task are the same.
     */
    public boolean equals(Task task) {
        // The parameter type is Task, so this overloads equals(Object) rather than overriding it,
        // and collections calling equals(Object) don't reach it. This task's id must be non-null
        // or the call throws. Periods match when both are null or both equal; a task read from
        // JSON without a period holds "", which equals another "" but not null.
        return getTaskId().equals(task.getTaskId()) && (
                (getScheduledTimePeriod() == null && task.getScheduledTimePeriod() == null)
                        || (getScheduledTimePeriod() != null && task.getScheduledTimePeriod() != null
                        && getScheduledTimePeriod().equals(task.getScheduledTimePeriod())));
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            // putOpt skips a null value, so unset string fields are left out of the JSON rather
            // than written as null.
            obj.putOpt(JSON_TASK_ID, mTaskId);
            obj.putOpt(JSON_TASK_SCHEDULE_ID, mTaskScheduleId);
            obj.putOpt(JSON_SPONSOR_ID, mSponsorId);
            obj.putOpt(JSON_CARE_PLAN_ID, mCarePlanId);
            obj.putOpt(JSON_NAME, mName);
            obj.putOpt(JSON_DESCRIPTION, mTaskDescription);
            obj.putOpt(JSON_TASK_NOTE, mTaskNote);
            JSONUtils.putStringList(obj, JSON_TAGS, mTags);
            JSONUtils.putEnum(obj, JSON_STATE, mState);
            JSONUtils.putEnum(obj, JSON_MEASUREMENT_TYPE, mMeasurementType);
            JSONUtils.putEnum(obj, JSON_CONTENT_TYPE, mContentType);
            JSONUtils.putEnum(obj, JSON_MEASUREMENT_UNIT, mMeasurementUnit);
            // Primitive fields are always written, including a goal of 0 and false flags. A NaN or
            // infinite goal is rejected by JSONObject and surfaces as the RuntimeException below.
            obj.putOpt(JSON_GOAL_NUMBER, mGoalNumber);
            obj.putOpt(JSON_PATIENT_ASSIGNABLE, mPatientAssignable);
            JSONUtils.putStringList(obj, JSON_CHOICES, mChoices);
            obj.putOpt(JSON_TASK_CONTENT_URL, mTaskContentURL);
            obj.putOpt(JSON_SCHEDULED_TIME_PERIOD, mScheduledTimePeriod);
            obj.putOpt(JSON_DATA, mData);
            obj.putOpt(JSON_NOTES, mNotes);
            JSONUtils.putJSONableObject(obj, JSON_SURVEY_INFO, mSurveyInfo);
            obj.putOpt(JSON_INCLUDED_TRENDS, mIncludedInTrends);
            obj.putOpt(JSON_ALERTED, mIsAlerted);
            // Written in Joda's ISO-8601 text form, the form LocalDateTime.parse reads back in
            // fromJSONObject.
            if (mMeasurementDateTime != null) {
                obj.putOpt(JSON_MEASUREMENT_DATE_TIME, mMeasurementDateTime.toString());
            }
            return obj;
        } catch (JSONException e) {
            // The method declares no checked exceptions, so JSONException is wrapped in an
            // unchecked one.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // optString returns "" for an absent key, so after parsing, missing string fields hold ""
        // rather than null; getTaskNoteOrDescription, getData and equals all see that value.
        this.mTaskId = obj.optString(JSON_TASK_ID);
        this.mTaskScheduleId = obj.optString(JSON_TASK_SCHEDULE_ID);
        this.mSponsorId = obj.optString(JSON_SPONSOR_ID);
        this.mCarePlanId = obj.optString(JSON_CARE_PLAN_ID);
        this.mName = obj.optString(JSON_NAME);
        this.mTaskDescription = obj.optString(JSON_DESCRIPTION);
        this.mTaskNote = obj.optString(JSON_TASK_NOTE);
        this.mTags = JSONUtils.getStringList(obj, JSON_TAGS);
        this.mState = JSONUtils.getEnum(obj, JSON_STATE, State.class);
        // Default to INCOMPLETE when no state is given.
        if (mState == null) {
            mState = State.INCOMPLETE;
        }
        // No default is applied to these three; their getters turn a null result into UNKNOWN.
        this.mMeasurementType = JSONUtils.getEnum(obj, JSON_MEASUREMENT_TYPE, MeasurementType.class);
        this.mContentType = JSONUtils.getEnum(obj, JSON_CONTENT_TYPE, ContentType.class);
        this.mMeasurementUnit = JSONUtils.getEnum(obj, JSON_MEASUREMENT_UNIT, MeasurementUnit.class);
        // A missing goal reads as 0, the same value an unset goal is written as.
        this.mGoalNumber = obj.optDouble(JSON_GOAL_NUMBER, 0);
        // Absent booleans read as false.
        this.mPatientAssignable = obj.optBoolean(JSON_PATIENT_ASSIGNABLE);
        this.mChoices = JSONUtils.getStringList(obj, JSON_CHOICES);
        this.mTaskContentURL = obj.optString(JSON_TASK_CONTENT_URL);
        this.mScheduledTimePeriod = obj.optString(JSON_SCHEDULED_TIME_PERIOD);
        this.mData = obj.optString(JSON_DATA);
        this.mNotes = obj.optString(JSON_NOTES);
        this.mSurveyInfo = JSONUtils.getJSONableObject(obj, JSON_SURVEY_INFO, SurveyInfo.class);
        this.mIncludedInTrends = obj.optBoolean(JSON_INCLUDED_TRENDS);
        this.mIsAlerted = obj.optBoolean(JSON_ALERTED);
        // has() guards the parse so a missing key leaves the time null. A present value Joda can't
        // parse throws IllegalArgumentException out of this method after the earlier fields were
        // already overwritten.
        this.mMeasurementDateTime = obj.has(JSON_MEASUREMENT_DATE_TIME) ? LocalDateTime.parse(obj.optString(JSON_MEASUREMENT_DATE_TIME)) : null;
    }


    //region Parcelable stuff
    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        // Android's Parcelable mechanism looks up this static CREATOR to rebuild Tasks; it
        // delegates to the private Parcel constructor.
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    /**
     * Nothing is read here; restoring from the Parcel is left to Data's constructor.
     */
    private Task(Parcel in) {
        super(in);
    }
    //endregion

}
