/*
 * Marks a notification as inactive in the active notification directory kept in settings, running
 * as a background intent service. generateIntent packs the notification ID into an intent extra.
 * onHandleIntent reads it back and updates the directory if one is stored.
 */
package co.dorsania.patientio.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import co.dorsania.patientio.notifications.ActiveNotificationDirectory;
import co.dorsania.patientio.provider.data.Core;

import com.google.common.base.Optional;

import timber.log.Timber;

public class NotificationDirectoryService extends IntentService {
    private final static String ARG_NOTIFICATION_ID = "ARG_NOTIFICATION_ID";

    public NotificationDirectoryService() {
        super("NotificationDirectoryService");
    }

    // UTILITY ==============================================================
    public static Intent generateIntent(Context fromContext, int notificationID) {
        Intent intent = new Intent(fromContext, NotificationDirectoryService.class);
        intent.putExtra(ARG_NOTIFICATION_ID, notificationID);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.d("onHandleIntent");

        if(intent != null) {
            if(intent.hasExtra(ARG_NOTIFICATION_ID)) {
                Optional<ActiveNotificationDirectory> activeNotificationDirectoryOptional = Core.settings().getActiveNotificationDirectory();
                ActiveNotificationDirectory activeNotificationDirectory = activeNotificationDirectoryOptional.orNull();
                if(activeNotificationDirectory != null) {
                    // -1 is the default for a missing extra and is treated as no ID, so a
                    // notification whose ID is -1 is never marked inactive.
                    int notificationID = intent.getIntExtra(ARG_NOTIFICATION_ID, -1);
                    if(notificationID != -1) {
                        activeNotificationDirectory.setNotificationInactive(notificationID);
                    }
                }
            }
        }
        stopSelf();
    }
}
