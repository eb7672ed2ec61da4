/*
 * Groups a task's outcome datasets over a domain: a list of domain labels, an IntervalType naming
 * the kind of domain, and a list of TaskOutcomeDataset series. toJSONObject and fromJSONObject
 * write and read all three under fixed keys, with each dataset stored through its own JSON form,
 * and the copy and Parcel constructors follow the pattern of the other model classes.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import co.dorsania.patientio.sdk.json.JSONUtils;
import co.dorsania.patientio.sdk.server.model.IntervalType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskOutcomesOverTime extends Data {
    private static final String JSON_DOMAIN = "JSON_DOMAIN";
    private static final String JSON_DOMAIN_TYPE = "JSON_DOMAIN_TYPE";
    private static final String JSON_DATASETS = "JSON_DATASETS";

    private List<String> mDomain;
    private IntervalType mDomainType;
    private List<TaskOutcomeDataset> mDatasets;

    public List<String> getDomain() {
        return mDomain;
    }

    public void setDomain(List<String> domain) {
        this.mDomain = domain;
    }

    public IntervalType getDomainType() {
        return mDomainType;
    }

    public void setDomainType(IntervalType domainType) {
        this.mDomainType = domainType;
    }

    public List<TaskOutcomeDataset> getDatasets() {
        return mDatasets;
    }

    public void setDatasets(List<TaskOutcomeDataset> datasets) {
        this.mDatasets = datasets;
    }

    public TaskOutcomesOverTime() {
    }

    public TaskOutcomesOverTime(TaskOutcomesOverTime fromObject) {
        JSONUtils.jsonableCopy(fromObject, this);
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            JSONUtils.putStringList(obj, JSON_DOMAIN, mDomain);
            // The enum is stored by its name(); a null type is omitted because putOpt skips null
            // values.
            obj.putOpt(JSON_DOMAIN_TYPE, getDomainType() != null ? getDomainType().name() : null);
            JSONUtils.putJSONableList(obj, JSON_DATASETS, mDatasets);
            return obj;
        } catch (JSONException e) {
            // Shouldn't happen
            throw new RuntimeException(e);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        mDomain = JSONUtils.getStringList(obj, JSON_DOMAIN);
        try {
            String domainTypeName = obj.optString(JSON_DOMAIN_TYPE);
            // A missing key also yields "" from optString, and the empty check keeps it from
            // reaching valueOf.
            if (!TextUtils.isEmpty(domainTypeName)) {
                // A name that is not an IntervalType constant throws IllegalArgumentException,
                // caught below, so mDomainType keeps whatever it held before (null on a new
                // object) instead of failing the whole parse. A missing key likewise leaves the
                // earlier value in place.
                mDomainType = IntervalType.valueOf(domainTypeName);
            }
        } catch (Exception e) {
            // Ignore
        }
        mDatasets = JSONUtils.getJSONableList(obj, JSON_DATASETS, TaskOutcomeDataset.class);
    }

    //region Parcelable stuff
    public static final Parcelable.Creator<TaskOutcomesOverTime> CREATOR = new Parcelable.Creator<TaskOutcomesOverTime>() {
        public TaskOutcomesOverTime createFromParcel(Parcel in) {
            return new TaskOutcomesOverTime(in);
        }

        public TaskOutcomesOverTime[] newArray(int size) {
            return new TaskOutcomesOverTime[size];
        }
    };

    private TaskOutcomesOverTime(Parcel in) {
        super(in);
    }
    //endregion
}
