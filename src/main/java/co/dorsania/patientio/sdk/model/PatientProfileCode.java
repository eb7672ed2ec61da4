/*
 * Holds a coding scheme, a code and a description as strings and converts them to and from a flat
 * JSONObject. toJSONObject and fromJSONObject use the same three key constants. A copy constructor
 * delegates to JSONUtils.jsonableCopy, and parceling goes through the CREATOR and a private
 * constructor that passes the parcel to Data. PatientProfileCodeCollection serializes lists of
 * these objects.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientProfileCode extends Data {

  private static final String JSON_CODING_SCHEME = "JSON_CODING_SCHEME";
  private static final String JSON_CODE = "JSON_CODE";
  private static final String JSON_DESCRIPTION = "JSON_DESCRIPTION";

  private String mCodingScheme;
  private String mCode;
  private String mDescription;

  public PatientProfileCode() {

  }

  public PatientProfileCode(PatientProfileCode other) {
    JSONUtils.jsonableCopy(other, this);
  }

  public String getCodingScheme() {
    return mCodingScheme;
  }

  public void setCodingScheme(String codingScheme) {
    mCodingScheme = codingScheme;
  }

  public String getCode() {
    return mCode;
  }

  public void setCode(String code) {
    mCode = code;
  }

  public String getDescription() {
    return mDescription;
  }

  public void setDescription(String description) {
    mDescription = description;
  }

  @Override
  public JSONObject toJSONObject() {
    try {
      JSONObject obj = new JSONObject();

      // putOpt omits null fields, and fromJSONObject's optString turns an absent key into "", so a
      // null code reads back as an empty string.
      obj.putOpt(JSON_CODING_SCHEME, mCodingScheme);
      obj.putOpt(JSON_CODE, mCode);
      obj.putOpt(JSON_DESCRIPTION, mDescription);

      return obj;
    } catch (JSONException jsone) {
      throw new RuntimeException(jsone);
    }
  }

  @Override
  public void fromJSONObject(JSONObject obj) {
    mCodingScheme = obj.optString(JSON_CODING_SCHEME);
    mCode = obj.optString(JSON_CODE);
    mDescription = obj.optString(JSON_DESCRIPTION);
  }

  public static final Parcelable.Creator<PatientProfileCode> CREATOR = new Parcelable.Creator<PatientProfileCode>() {
    @Override
    public PatientProfileCode createFromParcel(Parcel in) {
      return new PatientProfileCode(in);
    }

    @Override
    public PatientProfileCode[] newArray(int size) {
      return new PatientProfileCode[size];
    }
  };

  private PatientProfileCode(Parcel in) {
    super(in);
  }
}
