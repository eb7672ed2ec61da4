/*
 * Fetches the current push token from the instance ID service and registers it with a notification
 * hub under the logged-in user's ID. It runs as an intent service and skips registration when a
 * registration ID is already saved and the token matches the saved one. On success, both values
 * are stored in the default shared preferences under registrationID and gcmToken. Any failure is
 * logged and nothing is saved, so a later run tries again.
 */
package co.dorsania.patientio.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.dorsania.patientio.notifications.NotificationSettings;
import co.dorsania.patientio.provider.data.Core;

import com.google.android.gms.iid.InstanceID;
import com.microsoft.windowsazure.messaging.NotificationHub;

import timber.log.Timber;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(NotificationSettings.getSenderId(this),
                    "GCM");

            Timber.d("Got GCM Registration Token");

            // Registration with the notification hub happens when no registrationID is saved
            // or when the token differs from the one last registered.
            String storedToken = sharedPreferences.getString("gcmToken", null);
            if (sharedPreferences.getString("registrationID", null) == null || !token.equals(storedToken)) {
                NotificationHub hub = new NotificationHub(NotificationSettings.getHubName(this),
                        NotificationSettings.getHubListenConnectionString(this), this);
                Timber.d("Attempting to register with NH using token");
                // Tags the registration with the logged-in user's ID from settings; if none is
                // stored, get() throws and the catch below logs it.
                String regID = hub.register(token,
                        Core.settings().getLoggedInUserId().get()).getRegistrationId();

                String resultString = "Registered Successfully - RegId : " + regID;

                Timber.d(resultString);

                // Save GCM Reg ID to SharedPreferences
                sharedPreferences.edit().putString("registrationID", regID).putString("gcmToken", token).apply();
            }
        } catch (Exception e) {
            Timber.e(e, "Failed to complete token refresh");
        }
    }
}
