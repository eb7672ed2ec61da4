// Stand-in for the Azure push manager, which no registry serves: it keeps the handler class the app
// names and hands each push's bundle to a new instance of it.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsManager {

    private static Class<? extends NotificationsHandler> sHandlerClass;

    /**
     * The sender id is ignored; the real manager registers for pushes with it.
     */
    public static synchronized void handleNotifications(Context context, String senderId,
            Class<? extends NotificationsHandler> handlerClass) {
        sHandlerClass = handlerClass;
    }

    public static synchronized void stopHandlingNotifications(Context context) {
        sHandlerClass = null;
    }

    /** Delivers a push, as the push service would; without a handler it is dropped. */
    public static void deliver(Context context, Bundle bundle) throws ReflectiveOperationException {
        Class<? extends NotificationsHandler> handlerClass;
        synchronized (NotificationsManager.class) {
            handlerClass = sHandlerClass;
        }
        if (handlerClass != null) {
            handlerClass.getDeclaredConstructor().newInstance().onReceive(context, bundle);
        }
    }
}
