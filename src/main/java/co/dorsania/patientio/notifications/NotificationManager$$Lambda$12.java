/*
 * Stateless Func1 that maps each ConversationCollection through
 * NotificationManager._lambda$generateMessageNotificationObservable$10; lambdaFactory$ always
 * returns the one shared instance because nothing is captured.
 */
package co.dorsania.patientio.notifications;

import co.dorsania.patientio.sdk.model.ConversationCollection;

import rx.functions.Func1;

final class NotificationManager$$Lambda$12 implements Func1 {
    private static final NotificationManager$$Lambda$12 instance = new NotificationManager$$Lambda$12();

    private NotificationManager$$Lambda$12() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    public Object call(Object obj) {
        return NotificationManager._lambda$generateMessageNotificationObservable$10((ConversationCollection) obj);
    }
}
