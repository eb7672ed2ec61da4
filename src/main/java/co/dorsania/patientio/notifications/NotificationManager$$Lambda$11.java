/*
 * Stateless Func2 that takes a ConversationCollection and a Message, in that order, and returns
 * whatever NotificationManager._lambda$generateMessageNotificationObservable$9 builds from them.
 */
package co.dorsania.patientio.notifications;

import co.dorsania.patientio.sdk.model.ConversationCollection;
import co.dorsania.patientio.sdk.model.Message;

import rx.functions.Func2;

final class NotificationManager$$Lambda$11 implements Func2 {
    /**
     * Holds no captured values, so this single instance is shared by every lambdaFactory$ call.
     */
    private static final NotificationManager$$Lambda$11 instance = new NotificationManager$$Lambda$11();

    private NotificationManager$$Lambda$11() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    public Object call(Object obj, Object obj2) {
        return NotificationManager._lambda$generateMessageNotificationObservable$9((ConversationCollection) obj, (Message) obj2);
    }
}
