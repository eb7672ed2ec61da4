/*
 * Holds five care-plan association values (distributor id, sponsor id, management type, care-plan
 * id and name) and converts them to and from a flat JSONObject. toJSONObject and fromJSONObject
 * use the same key constants, so a field added to one must be added to the other. The copy
 * constructor goes through JSONUtils.jsonableCopy. The Parcelable CREATOR builds instances through
 * a private constructor that hands the parcel to Data.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientCarePlanAssociation extends Data {
  /**
   * One selected constant is stored under JSON_MANAGEMENT_TYPES. It is written with
   * JSONUtils.putEnum and read back with JSONUtils.getEnum.
   */
  public enum CarePlanManagementType {
    POPULATION, PERSONAL, PATIENT
  }

  /**
   * Each key string equals its constant's own name, so these exact strings are the key names that
   * appear in the serialized JSON.
   */
  private static final String JSON_DISTRIBUTOR_ID = "JSON_DISTRIBUTOR_ID";
  private static final String JSON_SPONSOR_ID = "JSON_SPONSOR_ID";
  private static final String JSON_MANAGEMENT_TYPES = "JSON_MANAGEMENT_TYPES";
  private static final String JSON_CARE_PLAN_ID = "JSON_CARE_PLAN_ID";
  private static final String JSON_NAME = "JSON_NAME";


  private String mDistributorId;
  private String mSponsorId;
  private CarePlanManagementType mManagementType;
  private String mCarePlanId;
  private String mCarePlanName;

  public PatientCarePlanAssociation() {

  }

  public PatientCarePlanAssociation(PatientCarePlanAssociation c) {
    JSONUtils.jsonableCopy(c, this);
  }

  public String getDistributorId() {
    return mDistributorId;
  }

  public void setDistributorId(String distributorId) {
    mDistributorId = distributorId;
  }

  public String getSponsorId() {
    return mSponsorId;
  }

  public void setSponsorId(String sponsorId) {
    mSponsorId = sponsorId;
  }

  public CarePlanManagementType getManagementType() {
    return mManagementType;
  }

  public void setManagementType(CarePlanManagementType managementType) {
    mManagementType = managementType;
  }

  public String getCarePlanId() {
    return mCarePlanId;
  }

  public void setCarePlanId(String carePlanId) {
    mCarePlanId = carePlanId;
  }

  public String getCarePlanName() {
    return mCarePlanName;
  }

  public void setCarePlanName(String carePlanName) {
    mCarePlanName = carePlanName;
  }

  @Override
  public JSONObject toJSONObject() {
    try {
      JSONObject obj = new JSONObject();

      // putOpt skips a null value, so an unset field is simply absent from the resulting object.
      obj.putOpt(JSON_DISTRIBUTOR_ID, mDistributorId);
      obj.putOpt(JSON_SPONSOR_ID, mSponsorId);

      JSONUtils.putEnum(obj, JSON_MANAGEMENT_TYPES, mManagementType);

      obj.putOpt(JSON_CARE_PLAN_ID, mCarePlanId);
      obj.putOpt(JSON_NAME, mCarePlanName);

      return obj;
    } catch (JSONException jsone) {
      throw new RuntimeException(jsone);
    }
  }

  @Override
  public void fromJSONObject(JSONObject obj) {
    // optString returns an empty string for an absent key, so a field that was null when written
    // comes back as "" rather than null.
    mDistributorId = obj.optString(JSON_DISTRIBUTOR_ID);
    mSponsorId = obj.optString(JSON_SPONSOR_ID);

    mManagementType = JSONUtils.getEnum(obj, JSON_MANAGEMENT_TYPES, CarePlanManagementType.class);

    mCarePlanId = obj.optString(JSON_CARE_PLAN_ID);
    mCarePlanName = obj.optString(JSON_NAME);
  }

  public static final Parcelable.Creator<PatientCarePlanAssociation> CREATOR = new Parcelable.Creator<PatientCarePlanAssociation>() {
    @Override
    public PatientCarePlanAssociation createFromParcel(Parcel in) {
      return new PatientCarePlanAssociation(in);
    }

    @Override
    public PatientCarePlanAssociation[] newArray(int size) {
      return new PatientCarePlanAssociation[size];
    }
  };

  private PatientCarePlanAssociation(Parcel in) {
    super(in);
  }
}
