/*
 * Stateless Comparator for Survey objects that hands each comparison to
 * NotificationManager._lambda$generateHealthDataTasksSummaryNotification$15; casting either
 * argument to Survey fails with ClassCastException if anything else is compared.
 */
package co.dorsania.patientio.notifications;

import co.dorsania.patientio.sdk.model.Survey;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.Comparator;

final class NotificationManager$$Lambda$18 implements Comparator {
    private static final NotificationManager$$Lambda$18 instance = new NotificationManager$$Lambda$18();

    private NotificationManager$$Lambda$18() {
    }

    public static Comparator lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public int compare(Object obj, Object obj2) {
        return NotificationManager._lambda$generateHealthDataTasksSummaryNotification$15((Survey) obj, (Survey) obj2);
    }
}
