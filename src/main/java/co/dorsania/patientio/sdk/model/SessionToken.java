/*
 * Carries an authenticated session: user id and name, access token, expiry instant, granted roles,
 * sponsor and distributor id lists, and a persistence flag. Setters and getters hand over the role
 * set and id lists by reference rather than copying them. toJSONObject writes the fields under
 * fixed keys and fromJSONObject reads them back, the expiry as ISO-8601 text and the lists through
 * JSONUtils helpers. JSON errors are rethrown unchecked. When read back, roles follow a different
 * rule from the other fields.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.EnumSet;
import java.util.List;

import org.joda.time.Instant;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionToken extends Data {

    private static final String JSON_USER_ID = "userId";
    private static final String JSON_USER_NAME = "userName";
    private static final String JSON_ACCESS_TOKEN = "accessToken";
    private static final String JSON_EXPIRATION_DATE = "expirationDate";
    private static final String JSON_ROLES = "roles";
    private static final String JSON_SPONSOR_IDS = "sponsors";
    private static final String JSON_DISTRIBUTOR_IDS = "distributors";
    private static final String JSON_PERSISTENT = "persistent";

    /**
     * These are the roles a session can hold; they are stored in an EnumSet and serialized through
     * the JSONUtils enum-set helpers.
     */
    public enum Role {PATIENT,
        NURSE,
        CARE_PLAN_MANAGER,
        CARE_COORDINATOR,
        RELATION,
        SPONSOR_ADMINISTRATOR
    }

    private String mUserId;
    private String mUserName;
    private String mAccessToken;
    private Instant mExpirationDate;
    private EnumSet<Role> mRoles;
    private List<String> mSponsorIds;
    private List<String> mDistributorIds;
    private boolean mPersistent;

    public SessionToken() {
    }

    public SessionToken(SessionToken from) {
        JSONUtils.jsonableCopy(from, this);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserID(String userID) {
        this.mUserId = userID;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public Instant getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(Instant expirationDate) {
        this.mExpirationDate = expirationDate;
    }

    public EnumSet<Role> getRoles() {
        return mRoles;
    }

    public void setRoles(EnumSet<Role> roles) {
        this.mRoles = roles;
    }

    public List<String> getSponsorIds() {
        return mSponsorIds;
    }

    public void setSponsorIds(List<String> sponsorIds) {
        this.mSponsorIds = sponsorIds;
    }

    public List<String> getDistributorIds() {
        return mDistributorIds;
    }

    public void setDistributorIds(List<String> distributorIds) {
        this.mDistributorIds = distributorIds;
    }

    public boolean isPersistent() {
        return mPersistent;
    }

    public void setPersistent(boolean persistent) {
        mPersistent = persistent;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            obj.putOpt(JSON_USER_ID, mUserId);
            obj.putOpt(JSON_USER_NAME, mUserName);
            obj.putOpt(JSON_ACCESS_TOKEN, mAccessToken);
            // Roles and expiry are written only when set, so a token without them produces no key
            // at all.
            if (null != mRoles)
                JSONUtils.putEnumSet(obj, JSON_ROLES, mRoles);
            if (null != mExpirationDate)
                obj.putOpt(JSON_EXPIRATION_DATE, mExpirationDate.toString());
            // The flag is always written, so it reads back exactly; a missing key would give
            // false.
            obj.putOpt(JSON_PERSISTENT, mPersistent);
            JSONUtils.putStringList(obj, JSON_SPONSOR_IDS, mSponsorIds);
            JSONUtils.putStringList(obj, JSON_DISTRIBUTOR_IDS, mDistributorIds);
            return obj;
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // obj must be non-null. String fields become empty strings when their key is missing.
        mUserId = obj.optString(JSON_USER_ID);
        mUserName = obj.optString(JSON_USER_NAME);
        mAccessToken = obj.optString(JSON_ACCESS_TOKEN);
        // Roles are replaced only if the key exists, so reading JSON without roles keeps the roles
        // this token already had. A missing expiry, by contrast, resets mExpirationDate to null.
        if (obj.has(JSON_ROLES))
            mRoles = JSONUtils.getEnumSet(obj, JSON_ROLES, Role.class);
        // Instant.parse accepts the text Instant.toString produced above; a malformed value throws
        // IllegalArgumentException.
        mExpirationDate = obj.has(JSON_EXPIRATION_DATE) ? Instant.parse(obj.optString(JSON_EXPIRATION_DATE)) : null;
        mPersistent = obj.optBoolean(JSON_PERSISTENT);
        mSponsorIds = JSONUtils.getStringList(obj, JSON_SPONSOR_IDS);
        mDistributorIds = JSONUtils.getStringList(obj, JSON_DISTRIBUTOR_IDS);
    }

    private SessionToken(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SessionToken> CREATOR
            = new Parcelable.Creator<SessionToken>() {
        public SessionToken createFromParcel(Parcel in) {
            return new SessionToken(in);
        }

        public SessionToken[] newArray(int size) {
            return new SessionToken[size];
        }
    };
}
