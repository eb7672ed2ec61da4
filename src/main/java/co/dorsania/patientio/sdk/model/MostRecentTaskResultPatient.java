/*
 * Extends the patient model with the latest result of one task: task and scheduled-task ids, the
 * task name and state, a measurement value with its unit and time, and a removed flag. Its JSON
 * form carries only these task fields, because toJSONObject and fromJSONObject replace the Patient
 * versions without calling them. The state and unit getters substitute defaults for null, so
 * callers always get a value even when the JSON lacked one.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MostRecentTaskResultPatient extends Patient {

	private static final String JSON_TASK_ID = "taskId";
	private static final String JSON_TASK_NAME = "taskName";
	private static final String JSON_TASK_STATE = "taskState";
	private static final String JSON_SCHEDULED_TASK_ID = "scheduledTaskId";
	private static final String JSON_MEASUREMENT_DATA = "measurementData";
	private static final String JSON_MEASUREMENT_UNIT = "measurementUnit";
	private static final String JSON_MEASUREMENT_DATE_TIME = "measurementDateTime";
	private static final String JSON_SCHEDULED_TASK_REMOVED = "scheduledTaskRemoved";

	private String mTaskId;
	private String mTaskName;
	private String mScheduledTaskId;
	private Task.State mTaskState;
	private String mMeasurementData;
	private Task.MeasurementUnit mMeasurementUnit;
	private String mMeasurementDateTime;
	/**
	 * Boxed so it can be null before any read; after fromJSONObject it always holds true or false,
	 * because optBoolean returns a primitive.
	 */
	private Boolean mScheduledTaskRemoved;

	public MostRecentTaskResultPatient() { }

	public MostRecentTaskResultPatient(MostRecentTaskResultPatient p) {
		JSONUtils.jsonableCopy(p, this);
	}

	public String getTaskId() {
		return mTaskId;
	}

	public void setTaskId(String taskId) {
		mTaskId = taskId;
	}

	public String getTaskName() {
		return mTaskName;
	}

	public void setTaskName(String taskName) {
		mTaskName = taskName;
	}

	public String getScheduledTaskId() {
		return mScheduledTaskId;
	}

	public void setScheduledTaskId(String scheduledTaskId) {
		mScheduledTaskId = scheduledTaskId;
	}

	/**
	 * A null state reads as INCOMPLETE without changing the field, so setState(null) and a
	 * never-set state look the same to callers.
	 */
	public Task.State getState() {
		return mTaskState != null ? mTaskState : Task.State.INCOMPLETE;
	}

	public void setState(Task.State state) {
		mTaskState = state;
	}

	public String getMeasurementData() {
		return mMeasurementData;
	}

	public void setMeasurementData(String measurementData) {
		mMeasurementData = measurementData;
	}

	/**
	 * A null unit reads as UNKNOWN; the stored field itself stays null.
	 */
	public Task.MeasurementUnit getMeasurementUnits() {
		return mMeasurementUnit == null ? Task.MeasurementUnit.UNKNOWN : mMeasurementUnit;
	}

	public void setMeasurementUnits(Task.MeasurementUnit measurementUnit) {
		mMeasurementUnit = measurementUnit;
	}

	public String getMeasurementDateTime() {
		return mMeasurementDateTime;
	}

	public void setMeasurementDateTime(String measurementDateTime) {
		mMeasurementDateTime = measurementDateTime;
	}

	public Boolean getScheduledTaskRemoved() {
		return mScheduledTaskRemoved;
	}

	public void setScheduledTaskRemoved(Boolean scheduledTaskRemoved) {
		mScheduledTaskRemoved = scheduledTaskRemoved;
	}

	/**
	 * Inherited patient fields such as names and ids are not written here, only the task fields.
	 * putOpt skips null values, so unset strings and an unset removed flag get no key at all.
	 */
	@Override public JSONObject toJSONObject() {
		try {
			JSONObject obj = new JSONObject();

			obj.putOpt(JSON_TASK_ID, mTaskId);
			obj.putOpt(JSON_TASK_NAME, mTaskName);
			obj.putOpt(JSON_SCHEDULED_TASK_ID, mScheduledTaskId);
			JSONUtils.putEnum(obj, JSON_TASK_STATE, mTaskState);
			obj.putOpt(JSON_MEASUREMENT_DATA, mMeasurementData);
			JSONUtils.putEnum(obj, JSON_MEASUREMENT_UNIT, mMeasurementUnit);
			obj.putOpt(JSON_MEASUREMENT_DATE_TIME, mMeasurementDateTime);
			obj.putOpt(JSON_SCHEDULED_TASK_REMOVED, mScheduledTaskRemoved);
			return obj;

		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * An absent string key becomes an empty string through optString, and an absent removed flag
	 * becomes false, so after a read none of these fields is null; the two enums are decoded by
	 * JSONUtils.getEnum.
	 */
	@Override public void fromJSONObject(JSONObject obj) {
		mTaskId = obj.optString(JSON_TASK_ID);
		mTaskName = obj.optString(JSON_TASK_NAME);
		mScheduledTaskId = obj.optString(JSON_SCHEDULED_TASK_ID);
		mTaskState = JSONUtils.getEnum(obj, JSON_TASK_STATE, Task.State.class);
		mMeasurementData = obj.optString(JSON_MEASUREMENT_DATA);
		mMeasurementUnit = JSONUtils.getEnum(obj, JSON_MEASUREMENT_UNIT, Task.MeasurementUnit.class);
		mMeasurementDateTime = obj.optString(JSON_MEASUREMENT_DATE_TIME);
		mScheduledTaskRemoved = obj.optBoolean(JSON_SCHEDULED_TASK_REMOVED, false);
	}

	public static final Parcelable.Creator<MostRecentTaskResultPatient> CREATOR = new Parcelable.Creator<MostRecentTaskResultPatient>() {

		@Override public MostRecentTaskResultPatient createFromParcel(Parcel in) {
			return new MostRecentTaskResultPatient(in);
		}

		@Override public MostRecentTaskResultPatient[] newArray(int size) {
			return new MostRecentTaskResultPatient[size];
		}
	};

	/**
	 * The implicit super call runs Patient's public no-argument constructor, because Patient's
	 * Parcel constructor is private; the fields are then filled by JSONUtils.fromParcel.
	 */
	private MostRecentTaskResultPatient(Parcel in) {
		JSONUtils.fromParcel(in, this);
	}
}
