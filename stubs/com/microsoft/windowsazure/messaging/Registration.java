// Stand-in for a notification hub registration, which no registry serves.
package com.microsoft.windowsazure.messaging;

public class Registration {

    private final String mRegistrationId;

    Registration(String registrationId) {
        mRegistrationId = registrationId;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }
}
