/*
 * Stateless Func1 that takes a Throwable and returns whatever
 * NotificationManager._lambda$dressBitmapObservable$17 produces for it; one shared instance serves
 * every call.
 */
package co.dorsania.patientio.notifications;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class NotificationManager$$Lambda$22 implements Func1 {
    private static final NotificationManager$$Lambda$22 instance = new NotificationManager$$Lambda$22();

    private NotificationManager$$Lambda$22() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        return NotificationManager._lambda$dressBitmapObservable$17((Throwable) obj);
    }
}
