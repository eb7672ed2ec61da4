package co.dorsania.patientio.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import timber.log.Timber;

public class MyInstanceIDService extends InstanceIDListenerService {
    private static final String TAG = "MyInstanceIDService";

    /**
     * The token cannot be fetched here, so RegistrationIntentService does the network work off the
     * main thread.
     */
    @Override
    public void onTokenRefresh() {
        Timber.d("Refreshing GCM Registration Token");

        // get an up to date token by kicking off an IntentService
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
