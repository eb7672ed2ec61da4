/*
 * Holds a named, categorized group of PatientProfileCode entries plus its own code and id, and
 * converts it to and from a JSONObject. The strings go through putOpt and optString. The code list
 * is delegated to JSONUtils.putJSONableList and getJSONableList, the latter given
 * PatientProfileCode.class to build each element. A copy constructor uses JSONUtils.jsonableCopy,
 * and parceling goes through the CREATOR and a private constructor that passes the parcel to Data.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientProfileCodeCollection extends Data {
  /**
   * JSON_CODE and JSON_NAME hold the same strings as the like-named keys in PatientProfileCode and
   * PatientCarePlanAssociation. Each class writes its own separate JSONObject, so the shared names
   * do not collide.
   */
  private static final String JSON_CODE = "JSON_CODE";
  private static final String JSON_ID = "JSON_ID";
  private static final String JSON_NAME = "JSON_NAME";
  private static final String JSON_CODES = "JSON_CODES";
  private static final String JSON_CATEGORY = "JSON_CATEGORY";


  private String mCode;
  private String mId;
  private String mName;
  private List<PatientProfileCode> mCodes;
  private String mCategory;

  public PatientProfileCodeCollection() {

  }

  public PatientProfileCodeCollection(PatientProfileCodeCollection other) {
    JSONUtils.jsonableCopy(other, this);
  }

  public String getCode() {
    return mCode;
  }

  public void setCode(String code) {
    mCode = code;
  }

  public String getId() {
    return mId;
  }

  public void setId(String id) {
    mId = id;
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
  }

  /**
   * Returns the stored list itself, so changes made through it alter this object.
   */
  public List<PatientProfileCode> getCodes() {
    return mCodes;
  }

  public void setCodes(List<PatientProfileCode> codes) {
    mCodes = codes;
  }

  public String getCategory() {
    return mCategory;
  }

  public void setCategory(String category) {
    mCategory = category;
  }

  @Override
  public JSONObject toJSONObject() {
    try {
      JSONObject obj = new JSONObject();

      obj.putOpt(JSON_CODE, mCode);
      obj.putOpt(JSON_ID, mId);
      obj.putOpt(JSON_NAME, mName);

      JSONUtils.putJSONableList(obj, JSON_CODES, mCodes);

      obj.putOpt(JSON_CATEGORY, mCategory);
      return obj;
    } catch (JSONException jsone) {
      throw new RuntimeException(jsone);
    }
  }

  @Override
  public void fromJSONObject(JSONObject obj) {
    // Every field is reassigned, and absent string keys yield "" rather than null.
    mCode = obj.optString(JSON_CODE);
    mId = obj.optString(JSON_ID);
    mName = obj.optString(JSON_NAME);

    mCodes = JSONUtils.getJSONableList(obj, JSON_CODES, PatientProfileCode.class);

    mCategory = obj.optString(JSON_CATEGORY);
  }

  public static final Parcelable.Creator<PatientProfileCodeCollection> CREATOR = new Parcelable.Creator<PatientProfileCodeCollection>() {
    @Override
    public PatientProfileCodeCollection createFromParcel(Parcel in) {
      return new PatientProfileCodeCollection(in);
    }

    @Override
    public PatientProfileCodeCollection[] newArray(int size) {
      return new PatientProfileCodeCollection[size];
    }
  };

  private PatientProfileCodeCollection(Parcel in) {
    super(in);
  }
}
