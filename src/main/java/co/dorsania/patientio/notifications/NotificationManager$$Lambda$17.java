/*
 * Stateless Comparator over Task objects whose ordering comes entirely from
 * NotificationManager._lambda$generateHealthDataTasksSummaryNotification$14; a negative, zero or
 * positive result follows that method.
 */
package co.dorsania.patientio.notifications;

import co.dorsania.patientio.sdk.model.Task;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.Comparator;

final class NotificationManager$$Lambda$17 implements Comparator {
    private static final NotificationManager$$Lambda$17 instance = new NotificationManager$$Lambda$17();

    private NotificationManager$$Lambda$17() {
    }

    public static Comparator lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public int compare(Object obj, Object obj2) {
        return NotificationManager._lambda$generateHealthDataTasksSummaryNotification$14((Task) obj, (Task) obj2);
    }
}
