// Stand-in for the Crashlytics core, which no registry serves: it accepts logs and exceptions and
// sends them nowhere.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public void log(String message) {
    }

    public void logException(Throwable throwable) {
    }
}
