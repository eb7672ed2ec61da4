// Stand-in for the Azure push handler base class, which no registry serves: the app's handler
// receives each push's bundle in onReceive.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
