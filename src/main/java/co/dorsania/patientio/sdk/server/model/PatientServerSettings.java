/*
 * Maps patient notification settings between the SDK's PatientSettings and this server form. The
 * PatientSettings constructor converts client settings into this form, and createPatientSettings
 * converts them back. Email reminders and health-data display map to plain booleans. Both message
 * lists are filled from the direct message types, and on the way back one EnumSet is set as both
 * type sets.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.MessageType;
import co.dorsania.patientio.sdk.model.PatientSettings;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class PatientServerSettings {
    /**
     * Defaults to false, so a model built with the no-argument constructor reports both options as
     * off.
     */
    private boolean SendEmailReminders = false;
    private boolean ShowHealthDataInNotifications = false;
    private List<MessageType> NewDirectMessageNotification;
    private List<MessageType> NewMessageNotification;

    public PatientServerSettings()
    {
        // no-op
    }

    public PatientServerSettings(PatientSettings source)
    {
        SendEmailReminders = source.isAllowEmailReminders();
        ShowHealthDataInNotifications = source.isShowHealthData();
        // Both lists start empty, not null, so a source with no direct message types still yields
        // two empty lists.
        NewDirectMessageNotification = new ArrayList<>();
        NewMessageNotification = new ArrayList<>();
        if (source.getNewDirectMessageNotificationTypes() != null) {
            NewDirectMessageNotification.addAll(source.getNewDirectMessageNotificationTypes());
            NewMessageNotification.addAll(source.getNewDirectMessageNotificationTypes());
        }
    }
    
    public Boolean getSendEmailReminders() {
        return SendEmailReminders;
    }

    public void setSendEmailReminders(Boolean sendEmailReminders) {
        SendEmailReminders = sendEmailReminders;
    }

    public Boolean getShowHealthDataInNotifications() {
        return ShowHealthDataInNotifications;
    }

    public void setShowHealthDataInNotifications(Boolean showHealthDataInNotifications) {
        ShowHealthDataInNotifications = showHealthDataInNotifications;
    }

    public PatientSettings createPatientSettings()
    {
        PatientSettings result = new PatientSettings();
        result.setAllowEmailReminders(SendEmailReminders);
        result.setShowHealthData(ShowHealthDataInNotifications);
        if (NewDirectMessageNotification != null && NewDirectMessageNotification.size() > 0) {
            // EnumSet.copyOf throws IllegalArgumentException on an empty plain collection, which
            // the size check above prevents; with no types, neither notification set is touched on
            // the result.
            EnumSet<MessageType> newDirect = EnumSet.copyOf(NewDirectMessageNotification);
            result.setNewDirectMessageNotificationTypes(newDirect);
            result.setNewMessageNotificationTypes(newDirect);
        }
        return result;
    }
}
