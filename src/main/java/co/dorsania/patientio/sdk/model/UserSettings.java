/*
 * Holds a user's notification and direct-messaging preferences and converts them to and from a
 * JSONObject under the JSON_ keys below, so output from toJSONObject read back by fromJSONObject
 * restores the same four values. The copy constructor hands its work to JSONUtils.jsonableCopy,
 * and the Parcel constructor hands its work to the Data constructor. Both EnumSet fields start
 * empty, so a new instance reports no message types until they are set or loaded.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.EnumSet;

import org.json.JSONObject;

import timber.log.Timber;

public class UserSettings extends Data {

    public enum DirectMessagingAllowed {
        BY_NONE, BY_IN_ORGANIZATION
    }

    /**
     * These strings are the names written into the JSON. Renaming one means fromJSONObject misses
     * values stored under the old name.
     */
    private static final String JSON_NOTIFY_OF_ALERTS = "JSON_NOTIFY_OF_ALERTS";
    private static final String JSON_DIRECT_MESSAGING_ALLOWED = "JSON_DIRECT_MESSAGING_ALLOWED";
    private static final String JSON_DIRECT_MESSAGE_NOTIFICATION_TYPES = "JSON_DIRECT_MESSAGE_NOTIFICATION_TYPES";
    private static final String JSON_ORGANIZATION_MESSAGE_NOTIFICATION_TYPES = "JSON_ORGANIZATION_MESSAGE_NOTIFICATION_TYPES";

    private boolean mNotifyOfAlerts;
    private DirectMessagingAllowed mDirectMessagingAllowed;
    /**
     * Starts empty rather than null, but a setter or fromJSONObject can later replace it with
     * whatever set it is given.
     */
    private EnumSet<MessageType> mDirectMessageNotificationTypes = EnumSet.noneOf(MessageType.class);
    private EnumSet<MessageType> mOrganizationMessageNotificationTypes = EnumSet.noneOf(MessageType.class);

    public UserSettings() {
    }

    public UserSettings(UserSettings settings) {
        JSONUtils.jsonableCopy(settings, this);
    }

    /** Whether the user wants to be notified of alerts. */
    public boolean isNotifyOfAlerts() {
        return mNotifyOfAlerts;
    }

    /** Set whether the user wants to be notified of alerts. */
    public void setNotifyOfAlerts(final boolean notifyOfAlerts) {
        mNotifyOfAlerts = notifyOfAlerts;
    }

    /** Who is allowed to message this user? */
    public DirectMessagingAllowed getDirectMessagingAllowed() {
        return mDirectMessagingAllowed;
    }

    /** Set which people are allowed to message this user. */
    public void setDirectMessagingAllowed(final DirectMessagingAllowed directMessagingAllowed) {
        mDirectMessagingAllowed = directMessagingAllowed;
    }

    /** Get the direct message types the user wants to be notified about. */
    public EnumSet<MessageType> getDirectMessageNotificationTypes() {
        // Returns the field itself, so changes to the returned set change this object's settings.
        return mDirectMessageNotificationTypes;
    }

    public void setDirectMessageNotificationTypes(EnumSet<MessageType> directMessageNotificationTypes) {
        mDirectMessageNotificationTypes = directMessageNotificationTypes;
    }

    /** Get the organization message types the user wants to be notified about. */
    public EnumSet<MessageType> getOrganizationMessageNotificationTypes() {
        return mOrganizationMessageNotificationTypes;
    }

    public void setOrganizationMessageNotificationTypes(EnumSet<MessageType> value) {
        mOrganizationMessageNotificationTypes = value;
    }

    @Override
    public String toString() {
        // Only the first two fields appear here; both notification type sets are left out.
        return "UserSettings - "
                + "mNotifyOfAlerts:" + mNotifyOfAlerts
                + " mDirectMessagingAllowed:" + mDirectMessagingAllowed;
    }

    @Override
    public JSONObject toJSONObject() {
        final JSONObject json = new JSONObject();
        // Any failure while putting values is logged and swallowed, so callers get the keys added
        // before it instead of an exception.
        try {
            json.putOpt(JSON_NOTIFY_OF_ALERTS, mNotifyOfAlerts);
            JSONUtils.putEnum(json, JSON_DIRECT_MESSAGING_ALLOWED, mDirectMessagingAllowed);
            JSONUtils.putEnumSet(json, JSON_DIRECT_MESSAGE_NOTIFICATION_TYPES, mDirectMessageNotificationTypes);
            JSONUtils.putEnumSet(json, JSON_ORGANIZATION_MESSAGE_NOTIFICATION_TYPES, mOrganizationMessageNotificationTypes);
        }
        catch (final Exception ex) {
            Timber.e(ex, "Exception in toJSONObject");
        }
        return json;
    }

    @Override
    public void fromJSONObject(final JSONObject obj) {
        // A null object leaves every field unchanged, and an absent alerts key reads as false
        // through optBoolean.
        if (obj != null) {
            mNotifyOfAlerts = obj.optBoolean(JSON_NOTIFY_OF_ALERTS);
            mDirectMessagingAllowed = JSONUtils.getEnum(obj, JSON_DIRECT_MESSAGING_ALLOWED, DirectMessagingAllowed.class);
            mDirectMessageNotificationTypes = JSONUtils.getEnumSet(obj, JSON_DIRECT_MESSAGE_NOTIFICATION_TYPES, MessageType.class);
            mOrganizationMessageNotificationTypes = JSONUtils.getEnumSet(obj, JSON_ORGANIZATION_MESSAGE_NOTIFICATION_TYPES, MessageType.class);
        }
    }

    /** Private constructor for parceler. */
    private UserSettings(Parcel in) {
        // Reading the parcel is left entirely to the Data constructor; nothing here touches this
        // class's fields.
        super(in);
    }

    /**
     * Android's Parcelable mechanism looks up this public static CREATOR field to rebuild
     * instances from a parcel.
     */
    public static final Parcelable.Creator<UserSettings> CREATOR = new Parcelable.Creator<UserSettings>() {

        @Override
        public UserSettings createFromParcel(Parcel in) {
            return new UserSettings(in);
        }

        @Override
        public UserSettings[] newArray(int size) {
            return new UserSettings[size];
        }
    };
}
