/*
 * Holds an organization's settings, here a single messaging switch, with JSON and Parcelable
 * support.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import timber.log.Timber;

public class OrganizationSettings extends Data {

	private final static String JSON_MESSAGING_ENABLED = "JSON_MESSAGING_ENABLED";
	private Boolean mMessagingEnabled;

	public OrganizationSettings() {}

	public OrganizationSettings(Parcel in) { super(in); }

	/**
	 * A null flag counts as disabled: the null check runs first, so unboxing never sees null and
	 * the result is false.
	 */
	public Boolean getMessagingEnabled() {
		return null != mMessagingEnabled && mMessagingEnabled;
	}

	public void setMessagingEnabled(Boolean messagingEnabled) {
		mMessagingEnabled = messagingEnabled;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		// Any failure is logged through Timber, and the object built so far is returned instead of
		// throwing, so callers always get a JSONObject.
		try {
			object.putOpt(JSON_MESSAGING_ENABLED, mMessagingEnabled);
		} catch (Exception ex) {
			Timber.e(ex, "Exception in toJSONObject");
		}

		return object;
	}

	@Override
	public void fromJSONObject(JSONObject obj) {
		// An absent key yields false, so after a read the flag is never null.
		mMessagingEnabled = obj.optBoolean(JSON_MESSAGING_ENABLED);
	}

	public static final Parcelable.Creator<OrganizationSettings> CREATOR = new Parcelable.Creator<OrganizationSettings>() {
		@Override
		public OrganizationSettings createFromParcel(Parcel in) {
			return new OrganizationSettings(in);
		}

		@Override
		public OrganizationSettings[] newArray(int size) {
			return new OrganizationSettings[size];
		}
	};
}
