/*
 * Holds a patient's notification and display preferences: two boolean switches and two EnumSets of
 * MessageType for direct and general new-message notifications. The no-argument constructor turns
 * both switches off and makes both sets empty. The copy and Parcel constructors skip those
 * defaults and rely on JSONUtils.jsonableCopy and Data. toJSONObject writes all four values and
 * logs instead of throwing on failure. fromJSONObject keeps the current booleans when their keys
 * are missing but always replaces both sets.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.EnumSet;

import org.json.JSONObject;

import timber.log.Timber;

public class PatientSettings extends Data {
    private static final String JSON_ALLOW_EMAIL_REMINDERS = "JSON_ALLOW_EMAIL_REMINDERS";
    private static final String JSON_SHOW_HEALTH_DATA = "JSON_SHOW_HEALTH_DATA";

    private static final String JSON_NEW_DIRECT_MESSAGE_NOTIFICATION_TYPES = "JSON_NEW_DIRECT_MESSAGE_NOTIFICATION_TYPES";
    private static final String JSON_NEW_MESSAGE_NOTIFICATION_TYPES = "JSON_NEW_MESSAGE_NOTIFICATION_TYPES";

    public static final Parcelable.Creator<PatientSettings> CREATOR = new Parcelable.Creator<PatientSettings>() {
        public PatientSettings createFromParcel(Parcel in) {
            return new PatientSettings(in);
        }

        public PatientSettings[] newArray(int size) {
            return new PatientSettings[size];
        }
    };

    /**
     * Primitives, so they are false, never null, in every constructor path.
     */
    private boolean mAllowEmailReminders;
    private boolean mShowHealthData;
    /**
     * Only the no-argument constructor gives these a starting empty set; the other constructors
     * leave them to jsonableCopy or Data.
     */
    private EnumSet<MessageType> mNewDirectMessageNotificationTypes;
    private EnumSet<MessageType> mNewMessageNotificationTypes;

    public PatientSettings() {
        super();

        mAllowEmailReminders = false;
        mShowHealthData = false;
        mNewDirectMessageNotificationTypes = EnumSet.noneOf(MessageType.class);
        mNewMessageNotificationTypes = EnumSet.noneOf(MessageType.class);
    }

    public PatientSettings(PatientSettings settings) {
        super();

        JSONUtils.jsonableCopy(settings, this);
    }

    public boolean isAllowEmailReminders() {
        return mAllowEmailReminders;
    }

    public void setAllowEmailReminders(boolean allowEmailReminders) {
        this.mAllowEmailReminders = allowEmailReminders;
    }

    public boolean isShowHealthData() {
        return mShowHealthData;
    }

    public void setShowHealthData(boolean showHealthData) {
        this.mShowHealthData = showHealthData;
    }

    /**
     * Returns the live set, so adding or removing a MessageType through it changes these settings
     * directly.
     */
    public EnumSet<MessageType> getNewDirectMessageNotificationTypes() {
        return mNewDirectMessageNotificationTypes;
    }

    public void setNewDirectMessageNotificationTypes(EnumSet<MessageType> newDirectMessageNotificationTypes) {
        this.mNewDirectMessageNotificationTypes = newDirectMessageNotificationTypes;
    }

    public EnumSet<MessageType> getNewMessageNotificationTypes() {
        return mNewMessageNotificationTypes;
    }

    public void setNewMessageNotificationTypes(EnumSet<MessageType> newMessageNotificationTypes) {
        this.mNewMessageNotificationTypes = newMessageNotificationTypes;
    }

    @Override
    public String toString() {
        // Only the two booleans are shown; neither notification set is part of the text.
        return "NotificationSettings - mAllowEmailReminders:" + mAllowEmailReminders + " mShowHealthData:" + mShowHealthData;
    }

    @Override
    public JSONObject toJSONObject() {
        // Created before the try so that an object is still returned when a later step fails.
        JSONObject object = new JSONObject();
        try {
            // put rather than putOpt, but the values are primitives, so both keys are always
            // written.
            object.put(JSON_ALLOW_EMAIL_REMINDERS, isAllowEmailReminders());
            object.put(JSON_SHOW_HEALTH_DATA, isShowHealthData());

            JSONUtils.putEnumSet(object, JSON_NEW_DIRECT_MESSAGE_NOTIFICATION_TYPES, mNewDirectMessageNotificationTypes);
            JSONUtils.putEnumSet(object, JSON_NEW_MESSAGE_NOTIFICATION_TYPES, mNewMessageNotificationTypes);
        }
        catch (Exception ex) {
            // Every exception is logged through Timber and swallowed, so the returned object may
            // hold only the keys put before the failure.
            Timber.e(ex, "Exception in toJSONObject");
        }

        return object;
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // A null object is ignored and leaves every setting as it was.
        if (obj != null) {
            // The current value is the fallback, so a missing key keeps the setting; for example,
            // if it is already true and the key is absent, it stays true.
            setAllowEmailReminders(obj.optBoolean(JSON_ALLOW_EMAIL_REMINDERS, isAllowEmailReminders()));
            setShowHealthData(obj.optBoolean(JSON_SHOW_HEALTH_DATA, isShowHealthData()));

            // Unlike the booleans, both sets are replaced with whatever getEnumSet returns, with
            // no fallback to the current set.
            mNewDirectMessageNotificationTypes = JSONUtils.getEnumSet(obj, JSON_NEW_DIRECT_MESSAGE_NOTIFICATION_TYPES, MessageType.class);
            mNewMessageNotificationTypes = JSONUtils.getEnumSet(obj, JSON_NEW_MESSAGE_NOTIFICATION_TYPES, MessageType.class);
        }
    }

    private PatientSettings(Parcel in) {
        // Skips the defaults of the no-argument constructor; anything restored comes from Data's
        // constructor.
        super(in);
    }
}
