/*
 * Keeps a schedule as a list of ScheduleDay entries, with lookup and insert-or-replace keyed on
 * each day's date. upsertScheduleDay creates the list lazily, so it stays null until then, until
 * it is set, or until it is read from JSON. getScheduleDays hands out the live list, so changes
 * made through it show up in lookups and in toJSONObject.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

public class Schedule extends Data {

    private static final String JSON_SCHEDULE_DAYS = "scheduleDays";

    private List<ScheduleDay> mScheduleDays;

    public Schedule() {
    }

    public Schedule(Schedule from) {
        JSONUtils.jsonableCopy(from, this);
    }

    public List<ScheduleDay> getScheduleDays() {
        return mScheduleDays;
    }

    public void setScheduleDays(List<ScheduleDay> scheduleDays) {
        this.mScheduleDays = scheduleDays;
    }

    /**
     * Scans the list in order and returns the first day whose date equals date. It returns null
     * when the list is null or has no match. date must be non-null because equals is called on it.
     */
    public ScheduleDay getScheduleDay(LocalDate date) {
        ScheduleDay ret = null;
        if (mScheduleDays != null) {
            for (ScheduleDay scheduleDay : mScheduleDays) {
                if (date.equals(scheduleDay.getDate())) {
                    ret = scheduleDay;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * A null day is ignored, and the new day's date must be non-null once the list has entries. If
     * a stored day has the same date, the new day takes its index; otherwise it is appended, so
     * days keep insertion order. For example, with days dated A and B, upserting a new A replaces
     * index 0 and the size stays 2.
     */
    public void upsertScheduleDay(ScheduleDay scheduleDay) {
        if (scheduleDay != null) {
            if (mScheduleDays == null) {
                mScheduleDays = new ArrayList<ScheduleDay>();
            }
            if (mScheduleDays.size() > 0) {
                for (int i = 0; i < mScheduleDays.size(); i++) {
                    if (scheduleDay.getDate().equals(mScheduleDays.get(i).getDate())) {
                        mScheduleDays.set(i, scheduleDay);
                        return;
                    }
                }

                mScheduleDays.add(scheduleDay);
            } else {
                mScheduleDays.add(scheduleDay);
            }
        }
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            JSONUtils.putJSONableList(obj, JSON_SCHEDULE_DAYS, mScheduleDays);
            return obj;
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        mScheduleDays = JSONUtils.getJSONableList(obj, JSON_SCHEDULE_DAYS, ScheduleDay.class);
    }

    private Schedule(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Schedule> CREATOR
            = new Parcelable.Creator<Schedule>() {
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
}
