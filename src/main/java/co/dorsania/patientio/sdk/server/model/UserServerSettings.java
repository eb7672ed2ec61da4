/*
 * Converts user notification settings between the SDK UserSettings and this form in both
 * directions. The constructor copies from a UserSettings, and createUserSettings builds a new one.
 * Message-type choices are held here as lists but exposed in UserSettings as EnumSets.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.MessageType;
import co.dorsania.patientio.sdk.model.UserSettings;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class UserServerSettings {

    /**
     * Defaults to false when the no-arg constructor is used.
     */
    private boolean NotifyOfAlerts = false;

    private UserSettings.DirectMessagingAllowed AllowableDirectMessaging;
    private List<MessageType> NewDirectMessageNotification;
    private List<MessageType> NewOrganizationMessageNotification;

    public UserServerSettings() {

    }

    /**
     * Copies into fresh ArrayLists, so later changes to otherSettings' sets do not reach these
     * lists. A null set becomes an empty list. A null otherSettings throws NullPointerException.
     */
    public UserServerSettings(UserSettings otherSettings) {
        NotifyOfAlerts = otherSettings.isNotifyOfAlerts();
        AllowableDirectMessaging = otherSettings.getDirectMessagingAllowed();
        NewDirectMessageNotification = new ArrayList<>();
        if (otherSettings.getDirectMessageNotificationTypes() != null)
            NewDirectMessageNotification.addAll(otherSettings.getDirectMessageNotificationTypes());
        NewOrganizationMessageNotification = new ArrayList<>();
        if (otherSettings.getOrganizationMessageNotificationTypes() != null)
            NewOrganizationMessageNotification.addAll(otherSettings.getOrganizationMessageNotificationTypes());
    }

    public UserSettings createUserSettings() {
        UserSettings settings = new UserSettings();
        settings.setNotifyOfAlerts(NotifyOfAlerts);
        settings.setDirectMessagingAllowed(AllowableDirectMessaging);

        // The size check is needed because EnumSet.copyOf throws IllegalArgumentException on an
        // empty collection that is not an EnumSet. Null or empty lists leave the UserSettings
        // value unset. Duplicate types collapse into one, and a null element in the list throws
        // NullPointerException.
        if (NewDirectMessageNotification != null && NewDirectMessageNotification.size() > 0) {
            EnumSet<MessageType> messageTypes = EnumSet.copyOf(NewDirectMessageNotification);
            settings.setDirectMessageNotificationTypes(messageTypes);
        }

        // The same empty-list guard applies to organisation message types.
        if (NewOrganizationMessageNotification != null && NewOrganizationMessageNotification.size() > 0) {
            EnumSet<MessageType> messageTypes = EnumSet.copyOf(NewOrganizationMessageNotification);
            settings.setOrganizationMessageNotificationTypes(messageTypes);
        }

        return settings;
    }
}
