package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.io.Serializable;

import org.joda.time.LocalDateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A weekly schedule item is a repeating session on a given day of the week within a period.
 * The time and time period are captured as well, along with the start and stop type that describe
 * when the schedule starts and when it stops.
 */
public class WeeklyTaskScheduleItem extends Data {

    public enum WeeklyTaskScheduleStartType {
        ON_SCHEDULE_START,
        ON_INITIAL_TREATMENT,
        UNKNOWN
    }

    public enum WeeklyTaskScheduleStopType {
        NO_STOP,
        ON_INITIAL_TREATMENT,
        /**
         * The trailing comma is legal Java and adds no constant.
         */
        UNKNOWN,
    }

    private static final String JSON_TASK_SCHEDULE_ITEM_ID = "JSON_TASK_SCHEDULE_ITEM_ID";
    private static final String JSON_DAY_OF_WEEK = "JSON_DAY_OF_WEEK";
    private static final String JSON_START_TYPE = "JSON_START_TYPE";
    private static final String JSON_STOP_TYPE = "JSON_STOP_TYPE";
    private static final String JSON_SCHEDULE_TIME = "JSON_SCHEDULE_TIME";
    private static final String JSON_TIME_PERIOD = "JSON_TIME_PERIOD";

    private String mWeeklyTaskScheduleItemId;
    private IsoDayOfWeek mDayOfWeek;
    private WeeklyTaskScheduleStartType mStartType;
    private WeeklyTaskScheduleStopType mStopType;
    private String mScheduledTimePeriod;
    /**
     * Only a time of day is meaningful here, even though the type carries a date as well.
     */
    private LocalDateTime mScheduledTime;

    public WeeklyTaskScheduleItem() {
    }

    public WeeklyTaskScheduleItem(final WeeklyTaskScheduleItem weeklyTaskScheduleItem) {
        JSONUtils.jsonableCopy(weeklyTaskScheduleItem, this);
    }

    /**
     * Get the id associated with this schedule item.
     */
    public String getWeeklyTaskScheduleItemId() {
        return mWeeklyTaskScheduleItemId;
    }

    public void setWeeklyTaskScheduleItemId(String weeklyTaskScheduleItemId) {
        mWeeklyTaskScheduleItemId = weeklyTaskScheduleItemId;
    }

    /**
     * Get the day of the week this schedule repeats on.
     */
    public IsoDayOfWeek getDayOfWeek() {
        return mDayOfWeek;
    }

    public void setDayOfWeek(final IsoDayOfWeek dayOfWeek) {
        mDayOfWeek = dayOfWeek;
    }

    /**
     * Get the way this schedule determines when it starts.
     */
    public WeeklyTaskScheduleStartType getStartType() {
        return mStartType;
    }

    public void setStartType(final WeeklyTaskScheduleStartType startType) {
        mStartType = startType;
    }

    /**
     * Get the way this schedule determines when it stops.
     */
    public WeeklyTaskScheduleStopType getStopType() {
        return mStopType;
    }

    public void setStopType(final WeeklyTaskScheduleStopType stopType) {
        mStopType = stopType;
    }

    /**
     * Get the period of time this schedule repeats during.
     */
    public String getScheduledTimePeriod() {
        return mScheduledTimePeriod;
    }

    public void setScheduledTimePeriod(final String scheduledTimePeriod) {
        mScheduledTimePeriod = scheduledTimePeriod;
    }

    /**
     * Get the time of day this schedule repeats at.
     */
    public LocalDateTime getScheduledTime() {
        return mScheduledTime;
    }

    public void setScheduledTime(final LocalDateTime scheduledTime) {
        mScheduledTime = scheduledTime;
    }

    @Override
    public JSONObject toJSONObject() {
        // Unlike UserSettings, a JSON error here is rethrown unchecked rather than logged and
        // swallowed.
        try {
            JSONObject obj = new JSONObject();
            obj.putOpt(JSON_TASK_SCHEDULE_ITEM_ID, mWeeklyTaskScheduleItemId);
            JSONUtils.putEnum(obj, JSON_DAY_OF_WEEK, mDayOfWeek);
            JSONUtils.putEnum(obj, JSON_START_TYPE, mStartType);
            JSONUtils.putEnum(obj, JSON_STOP_TYPE, mStopType);
            // A null time leaves the key out entirely, which fromJSONObject reads back as null
            // through its has() check.
            if (mScheduledTime != null) {
                // Written in the ISO form of LocalDateTime so that LocalDateTime.parse can read it
                // back.
                obj.putOpt(JSON_SCHEDULE_TIME, mScheduledTime.toString()); // ISO format by default on joda LocalDateTime
            }
            // putOpt skips a null period, so no key is written for it.
            obj.putOpt(JSON_TIME_PERIOD, mScheduledTimePeriod);
            return obj;
        }
        catch (final JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // optString turns a missing id into an empty string, so an item copied or restored without
        // an id comes back with "" instead of null.
        mWeeklyTaskScheduleItemId = obj.optString(JSON_TASK_SCHEDULE_ITEM_ID);
        mDayOfWeek = JSONUtils.getEnum(obj, JSON_DAY_OF_WEEK, IsoDayOfWeek.class);
        mStartType = JSONUtils.getEnum(obj, JSON_START_TYPE, WeeklyTaskScheduleStartType.class);
        mStopType = JSONUtils.getEnum(obj, JSON_STOP_TYPE, WeeklyTaskScheduleStopType.class);
        // A key that is present but not parseable makes LocalDateTime.parse throw, and nothing in
        // this method catches it.
        mScheduledTime = obj.has(JSON_SCHEDULE_TIME)
                ? LocalDateTime.parse(obj.optString(JSON_SCHEDULE_TIME))
                : null;
        // Like the id, a missing period comes back as an empty string, not null.
        mScheduledTimePeriod = obj.optString(JSON_TIME_PERIOD);
    }

    /**
     * Monday comes first, in ISO order; NONE is an extra value that stands for no day.
     */
    public enum IsoDayOfWeek implements Serializable {
        MONDAY,
        TUESDAY,
        WEDNESDAY,
        THURSDAY,
        FRIDAY,
        SATURDAY,
        SUNDAY,
        NONE;

        /**
         * Get the day of the week.
         * @return day of the week i.e. "MONDAY"
         */
        public String getDay() {
            return name();
        }
    }

    /** Private constructor for parceler. */
    private WeeklyTaskScheduleItem(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<WeeklyTaskScheduleItem> CREATOR = new Parcelable.Creator<WeeklyTaskScheduleItem>() {

        @Override
        public WeeklyTaskScheduleItem createFromParcel(Parcel in) {
            return new WeeklyTaskScheduleItem(in);
        }

        @Override
        public WeeklyTaskScheduleItem[] newArray(int size) {
            return new WeeklyTaskScheduleItem[size];
        }
    };
}
