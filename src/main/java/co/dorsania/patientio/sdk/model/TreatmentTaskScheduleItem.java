/*
 * Holds one treatment-linked schedule item (an id, a day offset relative to the next treatment, a
 * scheduled time and a time-period string) and converts it to and from a JSONObject. TaskSchedule
 * keeps a list of these items. toJSONObject and fromJSONObject use the same four keys and must
 * change together.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.joda.time.LocalDateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class TreatmentTaskScheduleItem extends Data {

    private static final String JSON_TASK_SCHEDULE_ITEM_ID = "JSON_TASK_SCHEDULE_ITEM_ID";
    private static final String JSON_DAYS_RELATIVE_TO_NEXT_TREATMENT = "JSON_DAYS_RELATIVE_TO_NEXT_TREATMENT";
    private static final String JSON_SCHEDULE_TIME = "JSON_SCHEDULE_TIME";
    private static final String JSON_TIME_PERIOD = "JSON_TIME_PERIOD";

    private int mDaysRelativeToNextTreatment;
    private LocalDateTime mScheduledTime;
    private String mScheduledTimePeriod;
    private String mTreatmentTaskScheduleItemId;

    public TreatmentTaskScheduleItem() {
    }

    public TreatmentTaskScheduleItem(TreatmentTaskScheduleItem treatmentTaskScheduleItem) {
        JSONUtils.jsonableCopy(treatmentTaskScheduleItem, this);
    }

    public String getScheduledTimePeriod() {
        return mScheduledTimePeriod;
    }

    public void setScheduledTimePeriod(String scheduledTimePeriod) {
        mScheduledTimePeriod = scheduledTimePeriod;
    }

    public LocalDateTime getScheduledTime() {
        return mScheduledTime;
    }

    public void setScheduledTime(LocalDateTime scheduledTime) {
        mScheduledTime = scheduledTime;
    }

    public int getDaysRelativeToNextTreatment() {
        return mDaysRelativeToNextTreatment;
    }

    public void setDaysRelativeToNextTreatment(int daysRelativeToNextTreatment) {
        mDaysRelativeToNextTreatment = daysRelativeToNextTreatment;
    }

    public String getTreatmentTaskScheduleItemId() {
        return mTreatmentTaskScheduleItemId;
    }

    public void setTreatmentTaskScheduleItemId(String treatmentTaskScheduleItemId) {
        mTreatmentTaskScheduleItemId = treatmentTaskScheduleItemId;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            obj.putOpt(JSON_TASK_SCHEDULE_ITEM_ID, mTreatmentTaskScheduleItemId);
            // The int is autoboxed and always written, and a missing key reads back as 0 through
            // optInt.
            obj.putOpt(JSON_DAYS_RELATIVE_TO_NEXT_TREATMENT, mDaysRelativeToNextTreatment);
            // The time is stored as Joda ISO-8601 text and is left out when null, so
            // fromJSONObject recognises an unset time by the missing key.
            if (mScheduledTime != null) obj.putOpt(JSON_SCHEDULE_TIME, mScheduledTime.toString());
            obj.putOpt(JSON_TIME_PERIOD, mScheduledTimePeriod);
            return obj;
        }
        catch (JSONException jsonEx) {
            throw new RuntimeException(jsonEx);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // optString gives an empty string for a missing id or period, so a value that was null
        // when written comes back as an empty string, not null.
        mTreatmentTaskScheduleItemId = obj.optString(JSON_TASK_SCHEDULE_ITEM_ID);
        mDaysRelativeToNextTreatment = obj.optInt(JSON_DAYS_RELATIVE_TO_NEXT_TREATMENT);
        // A malformed time is not caught here: the IllegalArgumentException from
        // LocalDateTime.parse reaches the caller, and the period below is then left unassigned.
        mScheduledTime = obj.has(JSON_SCHEDULE_TIME) ? LocalDateTime.parse(obj.optString(JSON_SCHEDULE_TIME)) : null;
        mScheduledTimePeriod = obj.optString(JSON_TIME_PERIOD);
    }


    /**
     * Only CREATOR calls this; field state comes from the Data constructor.
     */
    private TreatmentTaskScheduleItem(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TreatmentTaskScheduleItem> CREATOR = new Parcelable.Creator<TreatmentTaskScheduleItem>() {

        @Override
        public TreatmentTaskScheduleItem createFromParcel(Parcel source) {
            return new TreatmentTaskScheduleItem(source);
        }

        @Override
        public TreatmentTaskScheduleItem[] newArray(int size) {
            return new TreatmentTaskScheduleItem[size];
        }
    };
}
