/*
 * Stateless Action1 for the error path: each Throwable it receives goes to
 * NotificationManager.NotificationHandler._lambda$updateTaskAlertNotification$9, and because
 * nothing is captured, lambdaFactory$ always returns the one shared instance.
 */
package co.dorsania.patientio.notifications;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class NotificationManager$NotificationHandler$$Lambda$11 implements Action1 {
    private static final NotificationManager$NotificationHandler$$Lambda$11 instance = new NotificationManager$NotificationHandler$$Lambda$11();

    private NotificationManager$NotificationHandler$$Lambda$11() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        NotificationManager.NotificationHandler._lambda$updateTaskAlertNotification$9((Throwable) obj);
    }
}
