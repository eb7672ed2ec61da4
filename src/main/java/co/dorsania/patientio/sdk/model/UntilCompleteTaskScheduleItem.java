/*
 * Models one scheduled item of an until-complete task: an id, a start and an expiration value each
 * paired with a type string, and an optional UntilCompleteTaskRepetition. toJSONObject writes
 * these six fields under fixed keys and fromJSONObject reads them back, routing the nested start,
 * expiration and repetition objects through JSONUtils helpers. The copy constructor delegates to
 * JSONUtils.jsonableCopy. The inner IStartType and IExpirationType classes are Data subclasses
 * whose toJSONObject returns null and whose fromJSONObject ignores its input. Parcel construction
 * for the outer and inner classes is handed to the Data superclass.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UntilCompleteTaskScheduleItem extends Data {
    private String mUntilCompleteTaskScheduleItemId;
    private IExpirationType mExpires;
    private String mExpirationType;
    private IStartType mStarts;
    private String mStartType;
    /**
     * May be null; toJSONObject then leaves out the JSON_REPEATS key entirely.
     */
    private UntilCompleteTaskRepetition mUntilCompleteTaskRepeats;

    /**
     * These key strings must match between writing and reading; renaming one means JSON written
     * under the old name is no longer read back.
     */
    private static final String JSON_TASK_SCHEDULE_ITEM_ID = "JSON_TASK_SCHEDULE_ITEM_ID";
    private static final String JSON_EXPIRES = "JSON_EXPIRES";
    private static final String JSON_EXPIRATION_TYPE = "JSON_EXPIRATION_TYPE";
    private static final String JSON_STARTS = "JSON_STARTS";
    private static final String JSON_START_TYPE = "JSON_START_TYPE";
    private static final String JSON_REPEATS = "JSON_REPEATS";


    public UntilCompleteTaskScheduleItem(){

    }

    public UntilCompleteTaskScheduleItem(UntilCompleteTaskScheduleItem untilCompleteTaskScheduleItem){
        JSONUtils.jsonableCopy(untilCompleteTaskScheduleItem, this);
    }
    public String getUntilCompleteTaskScheduleItemId() {
        return mUntilCompleteTaskScheduleItemId;
    }

    public void setUntilCompleteTaskScheduleItemId(String mUntilCompleteTaskScheduleItemId) {
        this.mUntilCompleteTaskScheduleItemId = mUntilCompleteTaskScheduleItemId;
    }

    public IExpirationType getExpires() {
        return mExpires;
    }

    public void setExpires(IExpirationType mExpires) {
        this.mExpires = mExpires;
    }

    public String getExpirationType() {
        return mExpirationType;
    }

    public void setExpirationType(String mExpirationType) {
        this.mExpirationType = mExpirationType;
    }

    public IStartType getStarts() {
        return mStarts;
    }

    public void setStarts(IStartType starts) {
        this.mStarts = starts;
    }

    public String getStartType() {
        return mStartType;
    }

    public void setStartType(String mStartType) {
        this.mStartType = mStartType;
    }

    public UntilCompleteTaskRepetition getUntilCompleteTaskRepeats() {
        return mUntilCompleteTaskRepeats;
    }

    public void setUntilCompleteTaskRepeats(UntilCompleteTaskRepetition mUntilCompleteTaskRepeats) {
        this.mUntilCompleteTaskRepeats = mUntilCompleteTaskRepeats;
    }


    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            // putOpt skips null values, so a null id writes no key; reading that back with
            // optString gives "", so a null id round-trips as an empty string.
            obj.putOpt(JSON_TASK_SCHEDULE_ITEM_ID, mUntilCompleteTaskScheduleItemId);
            JSONUtils.putJSONableObject(obj, JSON_EXPIRES, mExpires);
            obj.putOpt(JSON_EXPIRATION_TYPE, mExpirationType);
            JSONUtils.putJSONableObject(obj, JSON_STARTS, mStarts);
            obj.putOpt(JSON_START_TYPE, mStartType);

            // Only the repetition gets an explicit null check here; mExpires and mStarts are
            // passed to the helper as they are.
            if(mUntilCompleteTaskRepeats != null){
                JSONUtils.putJSONableObject(obj, JSON_REPEATS, mUntilCompleteTaskRepeats);
            }

            return obj;

        } catch (JSONException e) {
            // Wrapped as unchecked so the override needs no throws clause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // Unlike the repetition class, there is no null guard here, so the caller must pass a
        // non-null object.
        mUntilCompleteTaskScheduleItemId = obj.optString(JSON_TASK_SCHEDULE_ITEM_ID);
        mExpires = JSONUtils.getJSONableObject(obj, JSON_EXPIRES, IExpirationType.class);
        // optString returns "" when the key is missing, so an absent type comes back as "" rather
        // than null.
        mExpirationType = obj.optString(JSON_EXPIRATION_TYPE);
        mStarts = JSONUtils.getJSONableObject(obj, JSON_STARTS, IStartType.class);
        mStartType = obj.optString(JSON_START_TYPE);
        // The class token tells the helper which Data type to build for the nested repetition
        // object.
        mUntilCompleteTaskRepeats = JSONUtils.getJSONableObject(obj, JSON_REPEATS, UntilCompleteTaskRepetition.class);
    }

    /**
     * This is a non-static inner class, so each instance is tied to an enclosing
     * UntilCompleteTaskScheduleItem. Its only constructor is private and takes a Parcel.
     */
    public class IStartType extends  Data{
        @Override
        public JSONObject toJSONObject() {
            return null;
        }

        @Override
        public void fromJSONObject(JSONObject obj) {

        }

        /**
         * createFromParcel goes through the private Parcel constructor, and newArray only
         * allocates an empty array.
         */
        public final Parcelable.Creator<IStartType> CREATOR = new Parcelable.Creator<IStartType>() {
            @Override
            public IStartType createFromParcel(Parcel source) {
                return  new IStartType(source);
            }

            @Override
            public IStartType[] newArray(int size) {
                return new IStartType[size];
            }
        };

        private IStartType(final Parcel source){
            super(source);
        }
    }

    /**
     * Built the same way as IStartType: it is tied to an enclosing item and can be constructed
     * only from a Parcel.
     */
    public class IExpirationType extends Data{
        @Override
        public JSONObject toJSONObject() {
            return null;
        }

        @Override
        public void fromJSONObject(JSONObject obj) {

        }

        public final Parcelable.Creator<IExpirationType> CREATOR = new Parcelable.Creator<IExpirationType>() {
            @Override
            public IExpirationType createFromParcel(Parcel source) {
                return  new IExpirationType(source);
            }

            @Override
            public IExpirationType[] newArray(int size) {
                return new IExpirationType[size];
            }
        };

        private IExpirationType(final Parcel source){
            super(source);
        }
    }


    /**
     * Android uses this static field to rebuild items from a Parcel, going through the private
     * constructor below.
     */
    public static final Parcelable.Creator<UntilCompleteTaskScheduleItem> CREATOR = new Parcelable.Creator<UntilCompleteTaskScheduleItem>() {
        @Override
        public UntilCompleteTaskScheduleItem createFromParcel(Parcel source) {
            return new UntilCompleteTaskScheduleItem(source);
        }

        @Override
        public UntilCompleteTaskScheduleItem[] newArray(int size) {
            return new UntilCompleteTaskScheduleItem[size];
        }
    };

    /**
     * Reading the Parcel is left entirely to the Data constructor.
     */
    private UntilCompleteTaskScheduleItem(final Parcel source){
        super(source);
    }
}
