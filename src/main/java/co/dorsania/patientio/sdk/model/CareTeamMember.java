/*
 * Models a care team member with id, first and last name, biography, home phone, photo and uri,
 * and converts it to and from a JSONObject. Each string goes through putOpt, so null fields are
 * left out of the JSON and come back as "" through optString. The photo is a nested object written
 * and read by JSONUtils with Photo.class. getFullName combines the two name getters through
 * LangUtils.formatName.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;
import co.dorsania.patientio.sdk.utils.LangUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class CareTeamMember extends Data {
	private final static String JSON_ID = "JSON_ID";
	private final static String JSON_FIRST_NAME = "JSON_FIRST_NAME";
	private final static String JSON_LAST_NAME = "JSON_LAST_NAME";
	private final static String JSON_HOME_PHONE_NUMBER = "JSON_HOME_PHONE_NUMBER";
	private final static String JSON_BIOGRAPHY = "JSON_BIOGRAPHY";
	private final static String JSON_PHOTO = "JSON_PHOTO";
	private final static String JSON_URI = "JSON_URI";

	private String mId;
	private String mFirstName;
	private String mLastName;
	private String mBiography;
	private String mHomePhone;
	private Photo mPhoto;
	private String mUri;

	public CareTeamMember() {
	}

	public CareTeamMember(CareTeamMember p) {
		JSONUtils.jsonableCopy(p, this);
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public String getBiography() {
		return mBiography;
	}

	public void setBiography(String biography) {
		mBiography = biography;
	}

	public String getHomePhone() {
		return mHomePhone;
	}

	public void setHomePhone(String homePhone) {
		mHomePhone = homePhone;
	}

	public Photo getPhoto() {
		return mPhoto;
	}

	public void setPhoto(Photo photo) {
		mPhoto = photo;
	}

	public String getFullName() {
		return LangUtils.formatName(getFirstName(), getLastName());
	}

	public String getUri() {
		return mUri;
	}

	public void setUri(String uri) {
		mUri = uri;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			JSONObject obj = new JSONObject();
			// putOpt drops null values, so a member with only an id serializes to a single key.
			obj.putOpt(JSON_ID, mId);
			obj.putOpt(JSON_FIRST_NAME, mFirstName);
			obj.putOpt(JSON_LAST_NAME, mLastName);
			// The field is the home phone but its key is JSON_HOME_PHONE_NUMBER; fromJSONObject
			// must read the same key.
			obj.putOpt(JSON_HOME_PHONE_NUMBER, mHomePhone);
			obj.putOpt(JSON_BIOGRAPHY, mBiography);
			obj.putOpt(JSON_URI, mUri);
			// The photo is nested under JSON_PHOTO through JSONUtils rather than putOpt, since it
			// is its own object.
			JSONUtils.putJSONableObject(obj, JSON_PHOTO, mPhoto);
			return obj;
		} catch (JSONException e) {
			// JSONException is rethrown unchecked, so callers of toJSONObject need no checked
			// handling.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void fromJSONObject(JSONObject obj) {
		// A missing key becomes "", so a member saved with a null biography reloads with an empty
		// one.
		mId = obj.optString(JSON_ID);
		mFirstName = obj.optString(JSON_FIRST_NAME);
		mLastName = obj.optString(JSON_LAST_NAME);
		mBiography = obj.optString(JSON_BIOGRAPHY);
		mHomePhone = obj.optString(JSON_HOME_PHONE_NUMBER);
		// The photo is rebuilt by JSONUtils with Photo.class as the target type.
		mPhoto = JSONUtils.getJSONableObject(obj, JSON_PHOTO, Photo.class);
		mUri = obj.optString(JSON_URI);
	}

	public static final Parcelable.Creator<CareTeamMember> CREATOR = new Parcelable.Creator<CareTeamMember>() {
		@Override
		public CareTeamMember createFromParcel(Parcel in) {
			return new CareTeamMember(in);
		}

		@Override
		public CareTeamMember[] newArray(int size) {
			return new CareTeamMember[size];
		}
	};

	private CareTeamMember(Parcel in) {
		// All state from the parcel is restored by Data's constructor.
		super(in);
	}
}
