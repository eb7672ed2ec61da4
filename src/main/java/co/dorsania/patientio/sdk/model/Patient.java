/*
 * Models a patient: identity and contact fields, birth date, sex, organization, sponsor and
 * distributor ids, care plan ids, a photo and a time zone id. toJSONObject and fromJSONObject map
 * these fields to fixed keys. They turn the birth date into its ISO text form and back, and pass
 * the id list, the photo and the sex through JSONUtils helpers. Some values are derived in
 * getters: getAge uses the birth date and the current date, getFullName joins the two name fields,
 * and getSex falls back to UNKNOWN. The care plan associations are held only in memory, next to
 * the JSON-backed fields.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;
import co.dorsania.patientio.sdk.utils.LangUtils;

import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;

public class Patient extends Data {

	private static final String JSON_BIRTH_DATE = "birthDate";
	private static final String JSON_CARE_PLAN_IDS = "carePlanIds";
	private static final String JSON_DISTRIBUTOR_ID = "distributorId";
	private static final String JSON_EMAIL_ADDRESS = "emailAddress";
	private static final String JSON_FIRST_NAME = "firstName";
	private static final String JSON_ID = "Id";
	private static final String JSON_IS_DEACTIVATED = "isDeactivated";
	private static final String JSON_LAST_NAME = "lastName";
	private static final String JSON_ORGANIZATION_ID = "organizationId";
	private static final String JSON_ORGANIZATION_NAME = "organizationName";
	private static final String JSON_PHONE_NUMBER = "phoneNumber";
	private static final String JSON_PHOTO = "photo";
	private static final String JSON_SEX = "sex";
	private static final String JSON_SPONSOR_ID = "sponsorId";
	private static final String JSON_SPONSOR_PATIENT_ID = "sponsorPatientId";
	private static final String JSON_TIME_ZONE_ID = "timeZoneId";

	private LocalDate mBirthDate;
	/**
	 * Held by reference: the getter and setter hand over the same list object, with no copy.
	 */
	private List<String> mCarePlanIds;
	private String mDistributorId;
	private String mEmailAddress;
	private String mFirstName;
	private String mId;
	private Boolean mIsDeactivated;
	private String mLastName;
	private String mOrganizationId;
	private String mOrganizationName;
	private String mPhoneNumber;
	private Photo mPhoto;
	private Sex mSex;
	private String mSponsorId;
	private String mSponsorPatientId;
	private String mTimeZoneId;
	// Not serialized to JSON
	private List<PatientCarePlanAssociation> mCarePlanAssociations;

	public Patient() {}

	public Patient(Patient p) {
		JSONUtils.jsonableCopy(p, this);
	}

	public LocalDate getBirthDate() {
		return mBirthDate;
	}

	public void setBirthDate(LocalDate birthDate) {
		mBirthDate = birthDate;
	}

	/**
	 * Counts whole years from the birth date to today's date in the default time zone, so a
	 * patient one day short of a tenth birthday is 9. A birth date must be set first.
	 */
	public int getAge() {
		LocalDate now = new LocalDate();
		Years age = Years.yearsBetween(mBirthDate, now);
		return age.getYears();
	}

	public List<String> getCarePlanIds() {
		return mCarePlanIds;
	}

	public void setCarePlanIds(List<String> carePlanIds) {
		mCarePlanIds = carePlanIds;
	}

	/**
	 * Set only through setCarePlanAssociations. Neither JSON method touches this field, so a
	 * patient rebuilt from JSON starts with null here.
	 */
	public List<PatientCarePlanAssociation> getCarePlanAssociations() {
		return mCarePlanAssociations;
	}

	public void setCarePlanAssociations(
			List<PatientCarePlanAssociation> carePlanAssociations) {
		mCarePlanAssociations = carePlanAssociations;
	}

	public String getDistributorId() {
		return mDistributorId;
	}

	public void setDistributorId(String distributorId) {
		mDistributorId = distributorId;
	}

	public String getEmailAddress() {
		return mEmailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		mEmailAddress = emailAddress;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	/**
	 * Passes the raw first and last names to LangUtils.formatName, the same helper MessagingParty
	 * uses for people.
	 */
	public String getFullName() {
		return LangUtils.formatName(getFirstName(), getLastName());
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public Boolean getIsDeactivated() {
		return mIsDeactivated;
	}

	public void setIsDeactivated(Boolean isDeactivated) {
		mIsDeactivated = isDeactivated;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public String getOrganizationId() {
		return mOrganizationId;
	}

	public void setOrganizationId(String organizationId) {
		mOrganizationId = organizationId;
	}

	public String getOrganizationName() {
		return mOrganizationName;
	}

	public void setOrganizationName(String organizationName) {
		mOrganizationName = organizationName;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}

	public Photo getPhoto() {
		return mPhoto;
	}

	public void setPhoto(Photo photo) {
		mPhoto = photo;
	}

	/**
	 * A null sex reads as UNKNOWN without changing the stored field.
	 */
	public Sex getSex() {
		return mSex != null ? mSex : Sex.UNKNOWN;
	}

	public void setSex(Sex sex) {
		mSex = sex;
	}

	public String getSponsorId() {
		return mSponsorId;
	}

	public void setSponsorId(String sponsorId) {
		mSponsorId = sponsorId;
	}

	public String getSponsorPatientId() {
		return mSponsorPatientId;
	}

	public void setSponsorPatientId(String sponsorPatientId) {
		mSponsorPatientId = sponsorPatientId;
	}

	public String getTimeZoneId() {
		return mTimeZoneId;
	}

	public void setTimeZoneId(String timeZoneId) {
		mTimeZoneId = timeZoneId;
	}

	@Override public JSONObject toJSONObject() {
		try {
			JSONObject obj = new JSONObject();

			// The birth date key is written only when a date is set, in the text form given by
			// LocalDate.toString, which fromJSONObject parses back.
			if (mBirthDate != null) {
				obj.putOpt(JSON_BIRTH_DATE, mBirthDate.toString());
			}

			JSONUtils.putStringList(obj, JSON_CARE_PLAN_IDS, mCarePlanIds);

			obj.putOpt(JSON_DISTRIBUTOR_ID, mDistributorId);
			obj.putOpt(JSON_EMAIL_ADDRESS, mEmailAddress);
			obj.putOpt(JSON_FIRST_NAME, mFirstName);
			obj.putOpt(JSON_ID,	mId);
			obj.putOpt(JSON_LAST_NAME, mLastName);
			obj.putOpt(JSON_IS_DEACTIVATED, mIsDeactivated);
			obj.putOpt(JSON_ORGANIZATION_ID, mOrganizationId);
			obj.putOpt(JSON_ORGANIZATION_NAME, mOrganizationName);
			obj.putOpt(JSON_PHONE_NUMBER, mPhoneNumber);
			JSONUtils.putJSONableObject(obj, JSON_PHOTO, mPhoto);
			JSONUtils.putEnum(obj, JSON_SEX, mSex);
			// This uses put instead of putOpt. With a null sponsor id, Android's JSONObject.put
			// removes the key rather than storing null, so the output is the same as with putOpt.
			obj.put(JSON_SPONSOR_ID, mSponsorId);
			obj.putOpt(JSON_SPONSOR_PATIENT_ID, mSponsorPatientId);
			obj.putOpt(JSON_TIME_ZONE_ID, mTimeZoneId);
			return obj;

		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void fromJSONObject(JSONObject obj) {
		// Each field comes from its own key. Absent strings become empty strings through
		// optString, and an absent deactivated flag becomes false.
		mCarePlanIds = JSONUtils.getStringList(obj, JSON_CARE_PLAN_IDS);
		// The birth date is parsed only when its key exists, so an absent date stays null; a
		// present but malformed value makes LocalDate.parse throw.
		mBirthDate = obj.has(JSON_BIRTH_DATE) ? LocalDate.parse(obj.optString(JSON_BIRTH_DATE)) : null;
		mDistributorId = obj.optString(JSON_DISTRIBUTOR_ID);
		mEmailAddress = obj.optString(JSON_EMAIL_ADDRESS);
		mFirstName = obj.optString(JSON_FIRST_NAME);
		mId = obj.optString(JSON_ID);
		mIsDeactivated = obj.optBoolean(JSON_IS_DEACTIVATED, false);
		mLastName = obj.optString(JSON_LAST_NAME);
		mOrganizationId = obj.optString(JSON_ORGANIZATION_ID);
		mOrganizationName = obj.optString(JSON_ORGANIZATION_NAME);
		mPhoneNumber = obj.optString(JSON_PHONE_NUMBER);
		mPhoto = JSONUtils.getJSONableObject(obj, JSON_PHOTO, Photo.class);
		mSex = JSONUtils.getEnum(obj, JSON_SEX, Sex.class);
		mSponsorId = obj.optString(JSON_SPONSOR_ID);
		mSponsorPatientId = obj.optString(JSON_SPONSOR_PATIENT_ID);
		mTimeZoneId = obj.optString(JSON_TIME_ZONE_ID);
	}

	public static final Parcelable.Creator<Patient> CREATOR = new Parcelable.Creator<Patient>() {

		@Override public Patient createFromParcel(Parcel in) {
			return new Patient(in);
		}

		@Override public Patient[] newArray(int size) {
			return new Patient[size];
		}
	};

	private Patient(Parcel in) {
		super(in);
	}
}
