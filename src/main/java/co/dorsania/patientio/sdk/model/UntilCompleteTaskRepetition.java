/*
 * Holds a repetition rule for an until-complete task: a period from a fixed enum plus an integer
 * interval. toJSONObject and fromJSONObject map the two fields to and from a JSONObject under
 * fixed keys. The copy constructor delegates to JSONUtils.jsonableCopy, and Parcel construction is
 * handed to the Data superclass through CREATOR.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UntilCompleteTaskRepetition extends Data {
    public enum TaskSchedulePeriod {
        ONCE,
        YEAR,
        MONTH,
        WEEK,
        DAY,
        UNKNOWN
    }

    private TaskSchedulePeriod mPeriod;
    /**
     * Stays 0 until set, and fromJSONObject also yields 0 when the interval key is absent, because
     * optInt falls back to 0.
     */
    private int mInterval;


    private static final String JSON_PERIOD = "JSON_PERIOD";
    private static final String JSON_INTERVAL = "JSON_INTERVAL";

    public UntilCompleteTaskRepetition(){

    }

    public UntilCompleteTaskRepetition(UntilCompleteTaskRepetition untilCompleteTaskRepetition){
        JSONUtils.jsonableCopy(untilCompleteTaskRepetition, this);
    }

    public TaskSchedulePeriod getPeriod() {
        return mPeriod;
    }

    public void setPeriod(TaskSchedulePeriod mPeriod) {
        this.mPeriod = mPeriod;
    }

    public int getInterval() {
        return mInterval;
    }

    public void setInterval(int mInterval) {
        this.mInterval = mInterval;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            JSONUtils.putEnum(obj, JSON_PERIOD, mPeriod);
            // The int is boxed to a non-null Integer, so putOpt always writes this key, even when
            // the interval is 0.
            obj.putOpt(JSON_INTERVAL, mInterval);

            return obj;

        } catch (JSONException e) {
            // Wrapped as unchecked so the override needs no throws clause; callers see a
            // RuntimeException instead.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // A null object leaves both fields as they were rather than resetting them.
        if (obj != null) {
            mPeriod = JSONUtils.getEnum(obj, JSON_PERIOD, TaskSchedulePeriod.class);
            mInterval = obj.optInt(JSON_INTERVAL);
        }

    }


    /**
     * Android looks up this static field to rebuild instances from a Parcel; each one goes through
     * the private Parcel constructor.
     */
    public static final Parcelable.Creator<UntilCompleteTaskRepetition> CREATOR = new Parcelable.Creator<UntilCompleteTaskRepetition>() {
        @Override
        public UntilCompleteTaskRepetition createFromParcel(Parcel source) {
            return new UntilCompleteTaskRepetition(source);
        }

        @Override
        public UntilCompleteTaskRepetition[] newArray(int size) {
            return new UntilCompleteTaskRepetition[size];
        }
    };

    /**
     * Reading the Parcel is left entirely to the Data constructor.
     */
    private UntilCompleteTaskRepetition(final Parcel source){
        super(source);
    }
}
