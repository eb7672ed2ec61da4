// Stand-in for the Azure notification hub client, which no registry serves: registering records the
// device's push handle and tags under a new registration id; nothing is sent anywhere.
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NotificationHub {

    /** Registration id to the push handle and tags it was registered with, per hub name. */
    private static final Map<String, Map<String, List<String>>> sRegistrations = new LinkedHashMap<>();

    private final String mHubName;

    /**
     * The connection string and context are ignored; the real client connects to the hub with
     * them.
     */
    public NotificationHub(String hubName, String connectionString, Context context) {
        mHubName = hubName;
    }

    public Registration register(String pnsHandle, String... tags) {
        String registrationId = UUID.randomUUID().toString();
        synchronized (sRegistrations) {
            List<String> entry = new java.util.ArrayList<>(Arrays.asList(tags));
            entry.add(0, pnsHandle);
            registrations().put(registrationId, entry);
        }
        return new Registration(registrationId);
    }

    public void unregister() {
        synchronized (sRegistrations) {
            registrations().clear();
        }
    }

    public void unregisterAll(String pnsHandle) {
        synchronized (sRegistrations) {
            registrations().values().removeIf(entry -> entry.get(0).equals(pnsHandle));
        }
    }

    private Map<String, List<String>> registrations() {
        Map<String, List<String>> hub = sRegistrations.get(mHubName);
        if (hub == null) {
            hub = new LinkedHashMap<>();
            sRegistrations.put(mHubName, hub);
        }
        return hub;
    }
}
