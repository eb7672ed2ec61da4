/*
 * Func1 that holds one captured String and, for each Pair it receives, returns the result of
 * NotificationManager._lambda$generateMessageNotificationObservable$8 called with that String and
 * the Pair.
 */
package co.dorsania.patientio.notifications;

import org.javatuples.Pair;

import rx.functions.Func1;

final class NotificationManager$$Lambda$10 implements Func1 {
    private final String arg$1;

    private NotificationManager$$Lambda$10(String str) {
        this.arg$1 = str;
    }

    private static Func1 get$Lambda(String str) {
        return new NotificationManager$$Lambda$10(str);
    }

    public static Func1 lambdaFactory$(String str) {
        return new NotificationManager$$Lambda$10(str);
    }

    public Object call(Object obj) {
        return NotificationManager._lambda$generateMessageNotificationObservable$8(this.arg$1, (Pair) obj);
    }
}
