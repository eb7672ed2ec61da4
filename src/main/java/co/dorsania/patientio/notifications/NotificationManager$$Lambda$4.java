/*
 * Func1 capturing one String; each ConversationCollection it receives is passed after that String
 * to NotificationManager._lambda$generateVideoNotificationObservable$3, and that method's result
 * is returned unchanged.
 */
package co.dorsania.patientio.notifications;

import co.dorsania.patientio.sdk.model.ConversationCollection;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class NotificationManager$$Lambda$4 implements Func1 {
    private final String arg$1;

    private NotificationManager$$Lambda$4(String str) {
        this.arg$1 = str;
    }

    private static Func1 get$Lambda(String str) {
        return new NotificationManager$$Lambda$4(str);
    }

    /**
     * Returns a new instance per call, so different String values can be bound for different
     * streams.
     */
    public static Func1 lambdaFactory$(String str) {
        return new NotificationManager$$Lambda$4(str);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        return NotificationManager._lambda$generateVideoNotificationObservable$3(this.arg$1, (ConversationCollection) obj);
    }
}
