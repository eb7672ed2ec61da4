/*
 * Wraps one list of PatientProfileDefinition objects and converts it to and from a JSONObject that
 * holds the list under a single key. Both directions delegate element handling to JSONUtils, and
 * getJSONableList is given the element class so it can build each entry. Parceling goes through
 * the CREATOR and a private constructor that passes the parcel to Data.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientProfile extends Data {
  /**
   * The key string equals the constant's name, and it is the only key this class writes or reads.
   */
  private static final String JSON_PROFILE_DEFINITIONS = "JSON_PROFILE_DEFINITIONS";

  private List<PatientProfileDefinition> mProfileDefinitions;

  public PatientProfile() {

  }

  public List<PatientProfileDefinition> getProfileDefinitions() {
    return mProfileDefinitions;
  }

  public void setProfileDefinitions(List<PatientProfileDefinition> profileDefinitions) {
    mProfileDefinitions = profileDefinitions;
  }

  @Override
  public JSONObject toJSONObject() {
    try {
      JSONObject obj = new JSONObject();

      JSONUtils.putJSONableList(obj, JSON_PROFILE_DEFINITIONS, mProfileDefinitions);

      return obj;
    } catch (JSONException jsone) {
      throw new RuntimeException(jsone);
    }
  }

  @Override
  public void fromJSONObject(JSONObject obj) {
    mProfileDefinitions = JSONUtils.getJSONableList(obj, JSON_PROFILE_DEFINITIONS, PatientProfileDefinition.class);
  }

  public static final Parcelable.Creator<PatientProfile> CREATOR = new Parcelable.Creator<PatientProfile>() {
    @Override
    public PatientProfile createFromParcel(Parcel in) {
      return new PatientProfile(in);
    }

    @Override
    public PatientProfile[] newArray(int size) {
      return new PatientProfile[size];
    }
  };

  private PatientProfile(Parcel in) {
    super(in);
  }
}
