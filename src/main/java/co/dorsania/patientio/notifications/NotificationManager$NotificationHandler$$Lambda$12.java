/*
 * Stateless Comparator over Message objects whose ordering comes entirely from
 * NotificationManager.NotificationHandler._lambda$updateMessagingNotification$10; the sign of its
 * result follows that method.
 */
package co.dorsania.patientio.notifications;

import co.dorsania.patientio.sdk.model.Message;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.Comparator;

final class NotificationManager$NotificationHandler$$Lambda$12 implements Comparator {
    private static final NotificationManager$NotificationHandler$$Lambda$12 instance = new NotificationManager$NotificationHandler$$Lambda$12();

    private NotificationManager$NotificationHandler$$Lambda$12() {
    }

    public static Comparator lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public int compare(Object obj, Object obj2) {
        // Both arguments are cast to Message first, so comparing any other type throws
        // ClassCastException.
        return NotificationManager.NotificationHandler._lambda$updateMessagingNotification$10((Message) obj, (Message) obj2);
    }
}
