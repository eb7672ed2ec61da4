/*
 * Holds one participant of a message exchange, either an organization or a person, with an id,
 * names and an optional photo. The party type set at construction decides which fields
 * getDisplayName reads. toJSONObject and fromJSONObject map each field to a fixed key. The copy
 * constructor and the Parcelable creator go through JSONUtils and the Data base class rather than
 * assigning fields one by one.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;
import co.dorsania.patientio.sdk.utils.LangUtils;

import org.json.JSONObject;

public class MessagingParty extends Data {

	/**
	 * These key strings are the names written into the JSON object, so renaming one stops parties
	 * serialized earlier from reading that field back.
	 */
	private static final String JSON_PARTY_TYPE = "JSON_PARTY_TYPE";
	private static final String JSON_ORG_NAME = "JSON_ORG_NAME";
	private static final String JSON_FIRST_NAME = "JSON_FIRST_NAME";
	private static final String JSON_LAST_NAME = "JSON_LAST_NAME";
	private static final String JSON_ID = "JSON_ID";
	private static final String JSON_PHOTO = "JSON_PHOTO";
	private PartyType mPartyType;
	private String mOrgName;
	private String mFirstName;
	private String mLastName;
	private String mId;
	private Photo mPhoto;

	public MessagingParty() { }

	public MessagingParty(MessagingParty messagingParty) { JSONUtils.jsonableCopy(messagingParty, this); }

	/**
	 * Only the type and id are set here; the names and photo stay null until their setters are
	 * called.
	 */
	public MessagingParty(PartyType type, String id) {
		mPartyType = type;
		mId = id;
	}

	public void setOrganizationName(String organizationName) {
		mOrgName = organizationName;
	}

	public void setHumanName(String firstName, String lastName) {
		mFirstName = firstName;
		mLastName = lastName;
	}

	/**
	 * The switch needs a non-null party type, since switching on a null enum throws
	 * NullPointerException. An organization returns mOrgName as it is, while a user or patient
	 * gets LangUtils.formatName applied to the first and last names.
	 */
	public String getDisplayName() {
		String result = null;
		switch (mPartyType) {
			case ORGANIZATION:
				result = mOrgName;
				break;
			case USER:
			case PATIENT:
				result = LangUtils.formatName(getFirstName(), getLastName());
				break;
		}

		return result;
	}

	public Photo getPhoto() {
		return mPhoto;
	}

	public void setPhoto(Photo photo) {
		mPhoto = photo;
	}

	public PartyType getPartyType() { return mPartyType; }

	public String getId() { return mId; }

	public String getOrgName() { return mOrgName; }

	public String getFirstName() { return mFirstName; }

	public String getLastName() { return mLastName; }

	@Override public JSONObject toJSONObject() {
		try {
			JSONObject obj = new JSONObject();
			JSONUtils.putEnum(obj, JSON_PARTY_TYPE, mPartyType);
			obj.putOpt(JSON_ID, mId);
			obj.putOpt(JSON_ORG_NAME, mOrgName);
			obj.putOpt(JSON_FIRST_NAME, mFirstName);
			obj.putOpt(JSON_LAST_NAME, mLastName);
			JSONUtils.putJSONableObject(obj, JSON_PHOTO, mPhoto);
			return obj;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override public void fromJSONObject(JSONObject obj) {
		mPartyType =  JSONUtils.getEnum(obj, JSON_PARTY_TYPE, PartyType.class);
		// optString yields an empty string, not null, for an absent key, so a party saved with a
		// null name reads back with an empty one.
		mId = obj.optString(JSON_ID);
		mOrgName = obj.optString(JSON_ORG_NAME);
		mFirstName = obj.optString(JSON_FIRST_NAME);
		mLastName = obj.optString(JSON_LAST_NAME);
		mPhoto = JSONUtils.getJSONableObject(obj, JSON_PHOTO, Photo.class);
	}

	public static final Parcelable.Creator<MessagingParty> CREATOR = new Parcelable.Creator<MessagingParty>() {

		@Override public MessagingParty createFromParcel(Parcel in) {
			return new MessagingParty(in);
		}

		@Override public MessagingParty[] newArray(int size) {
			return new MessagingParty[size];
		}
	};

	private MessagingParty(Parcel in) {
		super(in);
	}

	public enum PartyType {
		ORGANIZATION, PATIENT, USER
	}
}
