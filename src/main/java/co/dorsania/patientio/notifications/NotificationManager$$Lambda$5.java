/*
 * Stateless Func1 mapping each ConversationCollection through
 * NotificationManager._lambda$generateVideoNotificationObservable$4; because nothing is captured,
 * lambdaFactory$ always returns the same shared instance.
 */
package co.dorsania.patientio.notifications;

import co.dorsania.patientio.sdk.model.ConversationCollection;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class NotificationManager$$Lambda$5 implements Func1 {
    private static final NotificationManager$$Lambda$5 instance = new NotificationManager$$Lambda$5();

    private NotificationManager$$Lambda$5() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        // An item that is not a ConversationCollection fails this cast with ClassCastException.
        return NotificationManager._lambda$generateVideoNotificationObservable$4((ConversationCollection) obj);
    }
}
