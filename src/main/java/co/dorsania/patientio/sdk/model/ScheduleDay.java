/*
 * Describes one day of a schedule: its date, its task list and its surveys keyed by string.
 * getSurveys creates the survey map on first use and never returns null, and setSurveys copies
 * into that same map. The date is written as ISO text via LocalDate.toString and read back with
 * LocalDate.parse. Tasks and surveys go through the JSONUtils list and map helpers.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDay extends Data {

    private static final String JSON_DATE = "date";
    private static final String JSON_TASKS = "tasks";
    private static final String JSON_SURVEYS = "surveys";

    private LocalDate mDate;
    private List<Task> mTasks;
    private Map<String, Survey> mSurveys;

    public ScheduleDay() {
    }

    public ScheduleDay(ScheduleDay from) {
        JSONUtils.jsonableCopy(from, this);
    }

    public LocalDate getDate() {
        return mDate;
    }

    public void setDate(LocalDate date) {
        this.mDate = date;
    }

    public List<Task> getTasks() {
        return mTasks;
    }

    public void setTasks(List<Task> tasks) {
        this.mTasks = tasks;
    }

    /**
     * Copies entries into the day's own map instead of keeping the argument, so later changes to
     * surveys do not reach this day. The identity check stops the map from being cleared when it
     * is passed to itself, which would empty the source before putAll ran. A null or empty
     * argument leaves the map empty.
     */
    public void setSurveys(Map<String, Survey> surveys) {
        Map<String, Survey> map = getSurveys();
        if (surveys == map) {
            return;
        }
        map.clear();
        if (surveys != null && surveys.size() > 0) {
            map.putAll(surveys);
        }
    }

    public Map<String, Survey> getSurveys() {
        if (mSurveys == null) {
            mSurveys = new HashMap<String, Survey>();
        }
        return mSurveys;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            if (null != mDate)
                obj.putOpt(JSON_DATE, mDate.toString());
            JSONUtils.putJSONableList(obj, JSON_TASKS, mTasks);
            JSONUtils.putStringToJSONAbleMap(obj, JSON_SURVEYS, mSurveys);
            return obj;
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // A missing date key gives null, while a present but malformed value makes LocalDate.parse
        // throw, and that exception propagates to the caller.
        mDate = obj.has(JSON_DATE) ? LocalDate.parse(obj.optString(JSON_DATE)) : null;
        mTasks = JSONUtils.getJSONableList(obj, JSON_TASKS, Task.class);
        mSurveys = JSONUtils.getStringToJSONAbleMap(obj, JSON_SURVEYS, Survey.class);
    }

    private ScheduleDay(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ScheduleDay> CREATOR
            = new Parcelable.Creator<ScheduleDay>() {
        public ScheduleDay createFromParcel(Parcel in) {
            return new ScheduleDay(in);
        }

        public ScheduleDay[] newArray(int size) {
            return new ScheduleDay[size];
        }
    };
}
