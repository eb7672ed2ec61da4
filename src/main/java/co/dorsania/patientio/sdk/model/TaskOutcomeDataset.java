/*
 * Holds one named series of outcome statistics: lists of min, max, mean and sum values plus a list
 * of record counts, any of which may be null. TaskOutcomesOverTime keeps a list of these series.
 * Each one is written to and read from JSON by toJSONObject and fromJSONObject, copied through
 * JSONUtils.jsonableCopy, or rebuilt from a Parcel through CREATOR.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskOutcomeDataset extends Data {
    /**
     * Each key string is the constant's own name, e.g. the sum list goes under "JSON_SUM", so JSON
     * produced elsewhere must use these exact keys to be read.
     */
    private static final String JSON_SERIES_NAME = "JSON_SERIES_NAME";
    private static final String JSON_SUM = "JSON_SUM";
    private static final String JSON_MEAN = "JSON_MEAN";
    private static final String JSON_MIN = "JSON_MIN";
    private static final String JSON_MAX = "JSON_MAX";
    private static final String JSON_RECORD_COUNT = "JSON_RECORD_COUNT";

    private String mSeriesName;
    // All of these are optional and may be null
    private List<Double> mMin;
    private List<Double> mMax;
    private List<Double> mMean;
    private List<Double> mSum;
    private List<Integer> mRecordCount;

    public String getSeriesName() {
        return mSeriesName;
    }

    public void setSeriesName(String seriesName) {
        this.mSeriesName = seriesName;
    }

    public List<Double> getMin() {
        return mMin;
    }

    public void setMin(List<Double> min) {
        this.mMin = min;
    }

    public List<Double> getMax() {
        return mMax;
    }

    public void setMax(List<Double> max) {
        this.mMax = max;
    }

    public List<Double> getMean() {
        return mMean;
    }

    public void setMean(List<Double> mean) {
        this.mMean = mean;
    }

    public List<Double> getSum() {
        return mSum;
    }

    public void setSum(List<Double> sum) {
        this.mSum = sum;
    }

    public List<Integer> getRecordCount() {
        return mRecordCount;
    }

    public void setRecordCount(List<Integer> recordCount) {
        this.mRecordCount = recordCount;
    }

    public TaskOutcomeDataset() {
    }

    /**
     * Copies through JSONUtils.jsonableCopy instead of assigning fields.
     */
    public TaskOutcomeDataset(TaskOutcomeDataset fromObject) {
        JSONUtils.jsonableCopy(fromObject, this);
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            // putOpt skips a null name, so an unnamed series writes no name key.
            obj.putOpt(JSON_SERIES_NAME, mSeriesName);
            JSONUtils.putDoubleList(obj, JSON_MIN, mMin);
            JSONUtils.putDoubleList(obj, JSON_MAX, mMax);
            JSONUtils.putDoubleList(obj, JSON_MEAN, mMean);
            JSONUtils.putDoubleList(obj, JSON_SUM, mSum);
            JSONUtils.putIntegerList(obj, JSON_RECORD_COUNT, mRecordCount);
            return obj;
        } catch (JSONException e) {
            // Shouldn't happen
            throw new RuntimeException(e);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // A missing name becomes "" rather than null. Every field is reassigned, so reading into a
        // reused object replaces all earlier values.
        mSeriesName = obj.optString(JSON_SERIES_NAME);
        mMin = JSONUtils.getDoubleList(obj, JSON_MIN);
        mMax = JSONUtils.getDoubleList(obj, JSON_MAX);
        mMean = JSONUtils.getDoubleList(obj, JSON_MEAN);
        mSum = JSONUtils.getDoubleList(obj, JSON_SUM);
        mRecordCount = JSONUtils.getIntegerList(obj, JSON_RECORD_COUNT);
    }

    //region Parcelable stuff
    public static final Parcelable.Creator<TaskOutcomeDataset> CREATOR = new Parcelable.Creator<TaskOutcomeDataset>() {
        public TaskOutcomeDataset createFromParcel(Parcel in) {
            return new TaskOutcomeDataset(in);
        }

        public TaskOutcomeDataset[] newArray(int size) {
            return new TaskOutcomeDataset[size];
        }
    };

    private TaskOutcomeDataset(Parcel in) {
        super(in);
    }
    //endregion
}
