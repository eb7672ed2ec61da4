/*
 * Models a care plan: task schedules, categories, ids, a name, and a supervisor approval signature
 * with its timestamp and an unapproved-changes flag, converted to and from a JSONObject. The
 * TaskSchedule and Category lists are written and read by JSONUtils list helpers, the reader being
 * given the element class. The setters for both ids and the name turn null into "", while getName
 * substitutes a placeholder for a name that is still null. The timestamp is carried as text and
 * parsed back with Joda's LocalDateTime.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.List;

import org.joda.time.LocalDateTime;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class CarePlan extends Data {
	public static final Parcelable.Creator<CarePlan> CREATOR = new Parcelable.Creator<CarePlan>() {
		@Override
		public CarePlan createFromParcel(Parcel in) {
			return new CarePlan(in);
		}

		@Override
		public CarePlan[] newArray(int size) {
			return new CarePlan[size];
		}
	};
	private final static String JSON_SCHEDULES = "JSON_SCHEDULES";
	private final static String JSON_CARE_PLAN_ID = "JSON_CARE_PLAN_ID";
	private final static String JSON_NAME = "JSON_NAME";
	private final static String JSON_CATEGORIES = "JSON_CATEGORIES";
	private final static String JSON_SPONSOR_CARE_PLAN_ID = "JSON_SPONSOR_CARE_PLAN_ID";
	private final static String JSON_SUPERVISOR_APPROVAL_SIGNATURE_URI = "JSON_SUPERVISOR_APPROVAL_SIGNATURE_URI";
	private final static String JSON_SUPERVISOR_APPROVAL_SIGNATURE_TS = "JSON_SUPERVISOR_APPROVAL_SIGNATURE_TS";
	private final static String JSON_HAS_UNAPPROVED_CHANGES = "JSON_HAS_UNAPPROVED_CHANGES";

	private List<TaskSchedule> mSchedules;
	private String mCarePlanId;
	private String mName;
	private List<Category> mCategories;
	private String mSponsorCarePlanId;
	private String mSupervisorApprovalSignatureUri;
	private LocalDateTime mSupervisorApprovalSignatureTs;
	private Boolean mHasUnapprovedChanges;

	public CarePlan() {
	}

	public CarePlan(CarePlan c) {
		JSONUtils.jsonableCopy(c, this);
	}

	public List<TaskSchedule> getSchedules() {
		return mSchedules;
	}

	public void setSchedules(List<TaskSchedule> schedules) {
		mSchedules = schedules;
	}

	public String getCarePlanId() {
		return mCarePlanId;
	}

	public void setCarePlanId(String carePlanId) {
		// A null id is stored as "", so after this call the field is non-null and toJSONObject
		// always writes the key.
		mCarePlanId = carePlanId == null ? "" : carePlanId;
	}

	public String getName() {
		// The placeholder is written back into mName, so calling getName before toJSONObject puts
		// "Unnamed Care Plan" into the JSON, whereas without that call a null name is just
		// omitted. It can only apply to a plan built with the no-argument constructor and never
		// named, since setName and fromJSONObject both leave a non-null string.
		mName = mName != null ? mName : "Unnamed Care Plan";
		return mName;
	}

	public void setName(String name) {
		// setName(null) stores "", which getName then returns instead of the placeholder.
		mName = name == null ? "" : name;
	}

	public List<Category> getCategories() {
		return mCategories;
	}

	public void setCategories(List<Category> categories) {
		mCategories = categories;
	}

	public String getSponsorCarePlanId() {
		return mSponsorCarePlanId;
	}

	public void setSponsorCarePlanId(String sponsorCarePlanId) {
		mSponsorCarePlanId = sponsorCarePlanId == null ? "" : sponsorCarePlanId;
	}

	public String getSupervisorApprovalSignatureUri() {
		return mSupervisorApprovalSignatureUri;
	}

	public void setSupervisorApprovalSignatureUri(String supervisorApprovalSignatureUri) {
		mSupervisorApprovalSignatureUri = supervisorApprovalSignatureUri;
	}

	public LocalDateTime getSupervisorApprovalSignatureTs() {
		return mSupervisorApprovalSignatureTs;
	}

	public void setSupervisorApprovalSignatureTs(LocalDateTime supervisorApprovalSignatureTs) {
		mSupervisorApprovalSignatureTs = supervisorApprovalSignatureTs;
	}

	public Boolean getHasUnapprovedChanges() {
		return mHasUnapprovedChanges;
	}

	public void setHasUnapprovedChanges(Boolean hasUnapprovedChanges) {
		mHasUnapprovedChanges = hasUnapprovedChanges;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			JSONObject obj = new JSONObject();
			JSONUtils.putJSONableList(obj, JSON_SCHEDULES, mSchedules);
			obj.putOpt(JSON_CARE_PLAN_ID, mCarePlanId);
			obj.putOpt(JSON_NAME, mName);
			JSONUtils.putJSONableList(obj, JSON_CATEGORIES, mCategories);
			obj.putOpt(JSON_SPONSOR_CARE_PLAN_ID, mSponsorCarePlanId);
			obj.putOpt(JSON_SUPERVISOR_APPROVAL_SIGNATURE_URI, mSupervisorApprovalSignatureUri);
			// The timestamp is written as LocalDateTime.toString's ISO text, the form
			// LocalDateTime.parse reads in fromJSONObject; a null timestamp leaves the key out.
			if (mSupervisorApprovalSignatureTs != null) {
				obj.putOpt(JSON_SUPERVISOR_APPROVAL_SIGNATURE_TS, mSupervisorApprovalSignatureTs.toString());
			}
			// A null flag is omitted by putOpt and read back as false, so null does not survive a
			// round trip.
			obj.putOpt(JSON_HAS_UNAPPROVED_CHANGES, mHasUnapprovedChanges);
			return obj;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void fromJSONObject(JSONObject obj) {
		mSchedules = JSONUtils.getJSONableList(obj, JSON_SCHEDULES, TaskSchedule.class);
		mCarePlanId = obj.optString(JSON_CARE_PLAN_ID);
		mName = obj.optString(JSON_NAME);
		mCategories = JSONUtils.getJSONableList(obj, JSON_CATEGORIES, Category.class);
		mSponsorCarePlanId = obj.optString(JSON_SPONSOR_CARE_PLAN_ID);
		// A missing signature uri reads back as "", while a missing timestamp below stays null.
		mSupervisorApprovalSignatureUri = obj.optString(JSON_SUPERVISOR_APPROVAL_SIGNATURE_URI);
		// Parsing runs only when the key exists; a present value that is not parsable makes
		// LocalDateTime.parse throw IllegalArgumentException out of this method.
		mSupervisorApprovalSignatureTs = obj.has(JSON_SUPERVISOR_APPROVAL_SIGNATURE_TS) ? LocalDateTime.parse(obj.optString(JSON_SUPERVISOR_APPROVAL_SIGNATURE_TS)) : null;
		mHasUnapprovedChanges = obj.optBoolean(JSON_HAS_UNAPPROVED_CHANGES, false);
	}

	private CarePlan(Parcel in) {
		// State from the parcel is restored only by Data's constructor; this class reads nothing
		// itself.
		super(in);
	}
}
