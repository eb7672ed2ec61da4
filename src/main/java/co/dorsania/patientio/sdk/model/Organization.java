/*
 * Models an organization with contact details, a location, a list of photos, branding, settings
 * and a uri. Plain string fields go into JSON through putOpt. The nested location, branding,
 * settings and the photo list go through JSONUtils helpers, which are given the target class when
 * reading back. The name getter is the one accessor with a side effect, since it stores a
 * placeholder name. Copying and Parcel construction go through JSONUtils and the Data base class.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Organization extends Data {

	private static final String JSON_ORGANIZATION_ID = "organizationId";
	private static final String JSON_NAME = "name";
	private static final String JSON_DESCRIPTION = "description";
	private static final String JSON_LOCATION = "location";
	private static final String JSON_WEBSITE_URL = "websiteURL";
	private static final String JSON_EMAIL_ADDRESS = "emailAddress";
	private static final String JSON_PHONE_NUMBER = "phoneNumber";
	private static final String JSON_TWITTER_USER_NAME = "twitterUserName";
	private static final String JSON_PHOTOS = "photos";
	private static final String JSON_BRANDING = "brandingdata";
	private final static String JSON_ORG_SETTINGS = "orgSettings";
	private static final String JSON_URI = "uri";

	private String mOrganizationId;
	private String mName;
	private String mDescription;
	private Location mLocation;
	private String mWebsiteURL;
	private String mEmailAddress;
	private String mPhoneNumber;
	private String mTwitterUserName;
	/**
	 * Held by reference: getPhotos and setPhotos hand over the same list object, so a caller who
	 * changes that list changes this organization.
	 */
	private List<Photo> mPhotos;
	private Branding mBranding;
	private OrganizationSettings mOrganizationSettings;
	private String mUri;

	public Organization() {}

	public Organization(Organization o) {
		JSONUtils.jsonableCopy(o, this);
	}

	public String getOrganizationId() {
		return mOrganizationId;
	}

	public void setOrganizationId(String organizationId) {
		mOrganizationId = organizationId;
	}

	/**
	 * When the name is null, this writes the placeholder into mName before returning it, so a
	 * later toJSONObject saves the placeholder as the real name. After fromJSONObject the name is
	 * never null, because optString turns an absent key into an empty string. The placeholder
	 * therefore only appears for an organization built with the no-argument constructor or given
	 * setName(null).
	 */
	public String getName() {
		mName = (mName != null) ? mName : "Unnamed Organization";
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public Location getLocation() {
		return mLocation;
	}

	public void setLocation(Location location) {
		mLocation = location;
	}

	public String getWebsiteURL() {
		return mWebsiteURL;
	}

	public void setWebsiteURL(String websiteURL) {
		mWebsiteURL = websiteURL;
	}

	public String getEmailAddress() {
		return mEmailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		mEmailAddress = emailAddress;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}

	public String getTwitterUserName() {
		return mTwitterUserName;
	}

	public void setTwitterUserName(String twitterUserName) {
		mTwitterUserName = twitterUserName;
	}

	public List<Photo> getPhotos() {
		return mPhotos;
	}

	public void setPhotos(List<Photo> photos) {
		mPhotos = photos;
	}

	public Branding getBranding() {
		return mBranding;
	}

	public void setBranding(Branding branding) {
		mBranding = branding;
	}

	public OrganizationSettings getOrganizationSettings() {
		return mOrganizationSettings;
	}

	public void setOrganizationSettings(OrganizationSettings organizationSettings) {
		mOrganizationSettings = organizationSettings;
	}

	public String getUri() {
		return mUri;
	}

	public void setUri(String uri) {
		mUri = uri;
	}

	/**
	 * Keys whose values are null are left out by putOpt. mName is written as it is held, so it
	 * gets a key only once it is set or once getName has filled in the placeholder.
	 */
	@Override public JSONObject toJSONObject() {
		try {
			JSONObject obj = new JSONObject();
			obj.putOpt(JSON_ORGANIZATION_ID, mOrganizationId);
			obj.putOpt(JSON_NAME, mName);
			obj.putOpt(JSON_DESCRIPTION, mDescription);
			JSONUtils.putJSONableObject(obj, JSON_LOCATION, mLocation);
			obj.putOpt(JSON_WEBSITE_URL, mWebsiteURL);
			obj.putOpt(JSON_EMAIL_ADDRESS, mEmailAddress);
			obj.putOpt(JSON_PHONE_NUMBER, mPhoneNumber);
			obj.putOpt(JSON_TWITTER_USER_NAME, mTwitterUserName);
			JSONUtils.putJSONableList(obj, JSON_PHOTOS, mPhotos);
			JSONUtils.putJSONableObject(obj, JSON_BRANDING, mBranding);
			JSONUtils.putJSONableObject(obj, JSON_ORG_SETTINGS, mOrganizationSettings);
			obj.putOpt(JSON_URI, mUri);
			return obj;

		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void fromJSONObject(JSONObject obj) {
		// Each string field comes back as an empty string when its key is absent, never as null.
		mOrganizationId = obj.optString(JSON_ORGANIZATION_ID);
		mName = obj.optString(JSON_NAME);
		mDescription = obj.optString(JSON_DESCRIPTION);
		mLocation = JSONUtils.getJSONableObject(obj, JSON_LOCATION, Location.class);
		mWebsiteURL = obj.optString(JSON_WEBSITE_URL);
		mEmailAddress = obj.optString(JSON_EMAIL_ADDRESS);
		mPhoneNumber = obj.optString(JSON_PHONE_NUMBER);
		mTwitterUserName = obj.optString(JSON_TWITTER_USER_NAME);
		// The photo list, location, branding and settings are decoded by JSONUtils, with the
		// target class passed in for each.
		mPhotos = JSONUtils.getJSONableList(obj, JSON_PHOTOS, Photo.class);
		mBranding = JSONUtils.getJSONableObject(obj, JSON_BRANDING, Branding.class);
		mOrganizationSettings = JSONUtils.getJSONableObject(obj, JSON_ORG_SETTINGS, OrganizationSettings.class);
		mUri = obj.optString(JSON_URI);
	}

	public static final Parcelable.Creator<Organization> CREATOR = new Parcelable.Creator<Organization>() {

		@Override public Organization createFromParcel(Parcel in) {
			return new Organization(in);
		}

		@Override public Organization[] newArray(int size) {
			return new Organization[size];
		}
	};

	private Organization(Parcel in) {
		super(in);
	}
}
