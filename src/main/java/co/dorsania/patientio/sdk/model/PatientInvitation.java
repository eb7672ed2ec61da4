/*
 * Holds one invitation's contact and address details, care-plan and category ids, creator, sponsor
 * and organization ids, and accepted and sent flags with their timestamps, and converts them to
 * and from a JSONObject with camel-case keys. toJSONObject and fromJSONObject walk the same key
 * constants in the same order. Dates travel as the ISO text produced by Joda's toString and are
 * read back with parse. createPatient builds a Patient from a subset of these fields. Copying goes
 * through JSONUtils.jsonableCopy, and parceling goes through the CREATOR and a private constructor
 * that passes the parcel to Data.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientInvitation extends Data {
  /**
   * These values are the JSON key names themselves, so renaming one stops JSON written under the
   * old name from being read into that field.
   */
  private static final String JSON_ACCEPTED = "accepted";
  private static final String JSON_ACCEPTED_TIME = "acceptedTime";
  private static final String JSON_ADDRESS_ONE = "address1";
  private static final String JSON_ADDRESS_TWO = "address2";
  private static final String JSON_BIRTH_DATE = "birthDate";
  private static final String JSON_CARE_PLAN_ID = "carePlanId";
  private static final String JSON_CARE_PLAN_IDS = "carePlanIds";
  private static final String JSON_CATEGORY_ID = "categoryId";
  private static final String JSON_CATEGORY_IDS = "categoryIds";
  private static final String JSON_CITY = "city";
  private static final String JSON_CREATED_BY_USER_ID = "createdByUserId";
  private static final String JSON_CREATED_BY_USER_NAME = "createdByUserName";
  private static final String JSON_CREATED_DATE_TIME = "createdDateTime";
  private static final String JSON_CREATED_PATIENT_ID = "createdPatientId";
  private static final String JSON_DISTRIBUTOR_ID = "distributorId";
  private static final String JSON_EMAIL_ADDRESS = "emailAddress";
  private static final String JSON_FIRST_NAME = "firstName";
  private static final String JSON_INVITATION_CODE = "invitationCode";
  private static final String JSON_LAST_NAME = "lastName";
  private static final String JSON_MOBILE_PHONE = "mobilePhone";
  private static final String JSON_ORGANIZATION_ID = "organizationId";
  private static final String JSON_ORGANIZATION_NAME = "organizationName";
  private static final String JSON_POSTAL_CODE = "postalCode";
  private static final String JSON_SENT = "sent";
  private static final String JSON_SENT_TIME = "sentTime";
  private static final String JSON_SEX = "sex";
  private static final String JSON_SPONSOR_ID = "sponsorId";
  private static final String JSON_SPONSOR_PATIENT_ID = "sponsorPatientId";
  private static final String JSON_STATE = "state";
  private static final String JSON_TIME_ZONE_ID = "timeZoneId";
  private static final String JSON_USER_NAME = "userName";


  /**
   * The two boolean flags default to false and are always written, unlike the nullable fields.
   */
  private boolean mAccepted;
  /**
   * Nullable, like the other LocalDateTime fields and mBirthDate: it is written only when set, and
   * it becomes null after reading JSON that lacks its key.
   */
  private LocalDateTime mAcceptedTime;
  private String mAddress1;
  private String mAddress2;
  private LocalDate mBirthDate;
  private String mCarePlanId;
  /**
   * Held by reference: the setter stores the caller's list and the getter returns that same list.
   */
  private List<String> mCarePlanIds;
  private String mCategoryId;
  private List<String> mCategoryIds;
  private String mCity;
  private String mCreatedByUserId;
  private String mCreatedByUserName;
  private LocalDateTime mCreatedDateTime;
  private String mCreatedPatientId;
  private String mDistributorId;
  private String mEmailAddress;
  private String mFirstName;
  private String mInvitationCode;
  private String mLastName;
  private String mMobilePhone;
  private String mOrganizationId;
  private String mOrganizationName;
  private String mPostalCode;
  private boolean mSent;
  private LocalDateTime mSentTime;
  /**
   * May be null, and getSex masks that as Sex.UNKNOWN.
   */
  private Sex mSex;
  private String mSponsorId;
  private String mSponsorPatientId;
  private String mState;
  private String mTimeZoneId;
  private String mUserName;

  public PatientInvitation() {

  }

  /**
   * Delegates the copy to JSONUtils.jsonableCopy with p as the source and this as the target; no
   * field is assigned directly here.
   */
  public PatientInvitation(PatientInvitation p) {
    JSONUtils.jsonableCopy(p, this);
  }

  public boolean isAccepted() {
    return mAccepted;
  }

  public void setAccepted(boolean accepted) {
    mAccepted = accepted;
  }

  public LocalDateTime getAcceptedTime() {
    return mAcceptedTime;
  }

  public void setAcceptedTime(LocalDateTime acceptedTime) {
    // Constructs a new LocalDateTime from the argument, so the field never holds the caller's
    // instance; passing null clears the field.
    mAcceptedTime = acceptedTime == null ? null : new LocalDateTime(acceptedTime);
  }

  public String getAddress1() {
    return mAddress1;
  }

  public void setAddress1(String address1) {
    mAddress1 = address1;
  }

  public String getAddress2() {
    return mAddress2;
  }

  public void setAddress2(String address2) {
    mAddress2 = address2;
  }

  public LocalDate getBirthDate() {
    return mBirthDate;
  }

  /**
   * Stores the LocalDate as given, unlike the LocalDateTime setters, which build a new instance.
   */
  public void setBirthDate(LocalDate birthDate) {
    mBirthDate = birthDate;
  }

  public String getCarePlanId() {
    return mCarePlanId;
  }

  public void setCarePlanId(String carePlanId) {
    mCarePlanId = carePlanId;
  }

  public List<String> getCarePlanIds() {
    return mCarePlanIds;
  }

  public void setCarePlanIds(List<String> carePlanIds) {
    mCarePlanIds = carePlanIds;
  }

  public String getCategoryId() {
    return mCategoryId;
  }

  public void setCategoryId(String categoryId) {
    mCategoryId = categoryId;
  }

  public List<String> getCategoryIds() {
    return mCategoryIds;
  }

  public void setCategoryIds(List<String> categoryIds) {
    mCategoryIds = categoryIds;
  }

  public String getCity() {
    return mCity;
  }

  public void setCity(String city) {
    mCity = city;
  }

  public String getCreatedByUserId() {
    return mCreatedByUserId;
  }

  public void setCreatedByUserId(String createdByUserId) {
    mCreatedByUserId = createdByUserId;
  }

  public String getCreatedByUserName() {
    return mCreatedByUserName;
  }

  public void setCreatedByUserName(String createdByUserName) {
    mCreatedByUserName = createdByUserName;
  }

  public LocalDateTime getCreatedDateTime() {
    return mCreatedDateTime;
  }

  public void setCreatedDateTime(LocalDateTime createdDateTime) {
    mCreatedDateTime = createdDateTime == null ? null : new LocalDateTime(createdDateTime);
  }

  public String getCreatedPatientId() {
    return mCreatedPatientId;
  }

  public void setCreatedPatientId(String createdPatientId) {
    mCreatedPatientId = createdPatientId;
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

  public String getInvitationCode() {
    return mInvitationCode;
  }

  public void setInvitationCode(String invitationCode) {
    mInvitationCode = invitationCode;
  }

  public String getLastName() {
    return mLastName;
  }

  public void setLastName(String lastName) {
    mLastName = lastName;
  }

  public String getMobilePhone() {
    return mMobilePhone;
  }

  public void setMobilePhone(String mobilePhone) {
    mMobilePhone = mobilePhone;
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

  public String getPostalCode() {
    return mPostalCode;
  }

  public void setPostalCode(String postalCode) {
    mPostalCode = postalCode;
  }

  public boolean isSent() {
    return mSent;
  }

  public void setSent(boolean sent) {
    mSent = sent;
  }

  public LocalDateTime getSentTime() {
    return mSentTime;
  }

  public void setSentTime(LocalDateTime sentTime) {
    mSentTime = sentTime == null ? null : new LocalDateTime(sentTime);
  }

  /**
   * Never returns null: an unset sex reads as Sex.UNKNOWN. The field itself stays null, and
   * toJSONObject and createPatient both use the field.
   */
  public Sex getSex() {
    return mSex == null ? Sex.UNKNOWN : mSex;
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

  public String getState() {
    return mState;
  }

  public void setState(String state) {
    mState = state;
  }

  public String getTimeZoneId() {
    return mTimeZoneId;
  }

  public void setTimeZoneId(String timeZoneId) {
    mTimeZoneId = timeZoneId;
  }

  public String getUserName() {
    return mUserName;
  }

  public void setUserName(String userName) {
    mUserName = userName;
  }

  /**
   * Builds a new Patient from twelve of this invitation's fields, passing each raw field value to
   * its setter. Address, city, state, postal code, phone, user name, invitation code, the single
   * care-plan id, category, creator, and accepted and sent data are not carried over. Sex is
   * passed as the stored field, so an unset sex arrives as null rather than Sex.UNKNOWN.
   */
  public Patient createPatient() {
    Patient patient = new Patient();

    patient.setBirthDate(mBirthDate);
    patient.setCarePlanIds(mCarePlanIds);
    patient.setDistributorId(mDistributorId);
    patient.setEmailAddress(mEmailAddress);
    patient.setFirstName(mFirstName);
    patient.setLastName(mLastName);
    patient.setOrganizationId(mOrganizationId);
    patient.setOrganizationName(mOrganizationName);
    patient.setSex(mSex);
    patient.setSponsorId(mSponsorId);
    patient.setSponsorPatientId(mSponsorPatientId);
    patient.setTimeZoneId(mTimeZoneId);

    return patient;
  }

  /**
   * Builds the object key by key. putOpt drops null values, so unset strings are omitted, while
   * both booleans are always present.
   */
  @Override
  public JSONObject toJSONObject() {
    try {
      JSONObject obj = new JSONObject();

      obj.putOpt(JSON_ACCEPTED, mAccepted);
      // Dates are stored as their toString text, in ISO form: yyyy-MM-ddTHH:mm:ss.SSS for a
      // LocalDateTime and yyyy-MM-dd for a LocalDate. The parse calls in fromJSONObject read that
      // text back.
      if (mAcceptedTime != null) {
        obj.putOpt(JSON_ACCEPTED_TIME, mAcceptedTime.toString());
      }
      obj.putOpt(JSON_ADDRESS_ONE, mAddress1);
      obj.putOpt(JSON_ADDRESS_TWO, mAddress2);
      if (mBirthDate != null) {
        obj.putOpt(JSON_BIRTH_DATE, mBirthDate.toString());
      }
      obj.putOpt(JSON_CARE_PLAN_ID, mCarePlanId);
      // List serialization is left to JSONUtils.putStringList under the plural key; the singular
      // carePlanId is a separate field written just above.
      JSONUtils.putStringList(obj, JSON_CARE_PLAN_IDS, mCarePlanIds);

      obj.putOpt(JSON_CATEGORY_ID, mCategoryId);
      JSONUtils.putStringList(obj, JSON_CATEGORY_IDS, mCategoryIds);

      obj.putOpt(JSON_CITY, mCity);
      obj.putOpt(JSON_CREATED_BY_USER_ID, mCreatedByUserId);
      obj.putOpt(JSON_CREATED_BY_USER_NAME, mCreatedByUserName);
      // This uses put rather than putOpt, but the null check makes the two behave alike here.
      if (mCreatedDateTime != null) {
        obj.put(JSON_CREATED_DATE_TIME, mCreatedDateTime.toString());
      }
      obj.putOpt(JSON_CREATED_PATIENT_ID, mCreatedPatientId);
      obj.putOpt(JSON_DISTRIBUTOR_ID, mDistributorId);
      obj.putOpt(JSON_EMAIL_ADDRESS, mEmailAddress);
      obj.putOpt(JSON_FIRST_NAME, mFirstName);
      obj.putOpt(JSON_INVITATION_CODE, mInvitationCode);
      obj.putOpt(JSON_LAST_NAME, mLastName);
      obj.putOpt(JSON_MOBILE_PHONE, mMobilePhone);
      obj.putOpt(JSON_ORGANIZATION_ID, mOrganizationId);
      obj.putOpt(JSON_ORGANIZATION_NAME, mOrganizationName);
      obj.putOpt(JSON_POSTAL_CODE, mPostalCode);

      obj.putOpt(JSON_SENT, mSent);
      if (mSentTime != null) {
        obj.put(JSON_SENT_TIME, mSentTime.toString());
      }

      JSONUtils.putEnum(obj, JSON_SEX, mSex);
      obj.putOpt(JSON_SPONSOR_ID, mSponsorId);
      obj.putOpt(JSON_SPONSOR_PATIENT_ID, mSponsorPatientId);
      obj.putOpt(JSON_STATE, mState);
      obj.putOpt(JSON_TIME_ZONE_ID, mTimeZoneId);
      obj.putOpt(JSON_USER_NAME, mUserName);

      return obj;
    } catch (JSONException jsone) {
      throw new RuntimeException(jsone);
    }
  }

  /**
   * Assigns every field from obj, including fields whose keys are absent: missing strings become
   * "", missing booleans become false and missing dates become null. Reusing an instance therefore
   * keeps none of the string, boolean or date values it held before.
   */
  @Override
  public void fromJSONObject(JSONObject obj) {
    mAccepted = obj.optBoolean(JSON_ACCEPTED, false);
    // A date is parsed only when its key exists. A present value that is not valid ISO text makes
    // Joda's parse throw IllegalArgumentException, which propagates out of this method.
    mAcceptedTime = obj.has(JSON_ACCEPTED_TIME) ? LocalDateTime.parse(obj.optString(JSON_ACCEPTED_TIME)) : null;
    // A string that was null when written comes back as "" because optString falls back to an
    // empty string. For example, an invitation with no address2 round-trips so that getAddress2()
    // returns "".
    mAddress1 = obj.optString(JSON_ADDRESS_ONE);
    mAddress2 = obj.optString(JSON_ADDRESS_TWO);
    mBirthDate = obj.has(JSON_BIRTH_DATE) ? LocalDate.parse(obj.optString(JSON_BIRTH_DATE)) : null;
    mCarePlanId = obj.optString(JSON_CARE_PLAN_ID);
    // Reading the list is delegated to JSONUtils.getStringList under the same plural key that
    // putStringList wrote.
    mCarePlanIds = JSONUtils.getStringList(obj, JSON_CARE_PLAN_IDS);

    mCategoryId = obj.optString(JSON_CATEGORY_ID);
    mCategoryIds = JSONUtils.getStringList(obj, JSON_CATEGORY_IDS);

    mCity = obj.optString(JSON_CITY);
    mCreatedByUserId = obj.optString(JSON_CREATED_BY_USER_ID);
    mCreatedByUserName = obj.optString(JSON_CREATED_BY_USER_NAME);
    mCreatedDateTime = obj.has(JSON_CREATED_DATE_TIME) ? LocalDateTime.parse(obj.optString(JSON_CREATED_DATE_TIME)) : null;
    mCreatedPatientId = obj.optString(JSON_CREATED_PATIENT_ID);
    mDistributorId = obj.optString(JSON_DISTRIBUTOR_ID);
    mEmailAddress = obj.optString(JSON_EMAIL_ADDRESS);
    mFirstName = obj.optString(JSON_FIRST_NAME);
    mInvitationCode = obj.optString(JSON_INVITATION_CODE);
    mLastName = obj.optString(JSON_LAST_NAME);
    mMobilePhone = obj.optString(JSON_MOBILE_PHONE);
    mOrganizationId = obj.optString(JSON_ORGANIZATION_ID);
    mOrganizationName = obj.optString(JSON_ORGANIZATION_NAME);
    mPostalCode = obj.optString(JSON_POSTAL_CODE);
    mSent = obj.optBoolean(JSON_SENT, false);
    mSentTime = obj.has(JSON_SENT_TIME) ? LocalDateTime.parse(obj.optString(JSON_SENT_TIME)) : null;

    // The enum is read back through JSONUtils.getEnum with the Sex class token, mirroring putEnum
    // in toJSONObject.
    mSex = JSONUtils.getEnum(obj, JSON_SEX, Sex.class);

    mSponsorId = obj.optString(JSON_SPONSOR_ID);
    mSponsorPatientId = obj.optString(JSON_SPONSOR_PATIENT_ID);
    mState = obj.optString(JSON_STATE);
    mTimeZoneId = obj.optString(JSON_TIME_ZONE_ID);
    mUserName = obj.optString(JSON_USER_NAME);
  }

  /**
   * Unparceling calls the private Parcel constructor; newArray only allocates an empty array of
   * the requested size.
   */
  public static final Parcelable.Creator<PatientInvitation> CREATOR = new Parcelable.Creator<PatientInvitation>() {
    @Override
    public PatientInvitation createFromParcel(Parcel in) {
      return new PatientInvitation(in);
    }

    @Override
    public PatientInvitation[] newArray(int size) {
      return new PatientInvitation[size];
    }
  };

  /**
   * No field is assigned here; the parcel is passed straight to Data's constructor.
   */
  private PatientInvitation(Parcel in) {
    super(in);
  }
}
