/*
 * Func1 holding two MessagingParty values captured when it is built; for each
 * ConversationCollection it receives, it returns
 * NotificationManager._lambda$generateMessageNotificationObservable$7 applied to both parties and
 * the collection.
 */
package co.dorsania.patientio.notifications;

import co.dorsania.patientio.sdk.model.ConversationCollection;
import co.dorsania.patientio.sdk.model.MessagingParty;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class NotificationManager$$Lambda$9 implements Func1 {
    private final MessagingParty arg$1;
    private final MessagingParty arg$2;

    private NotificationManager$$Lambda$9(MessagingParty messagingParty, MessagingParty messagingParty2) {
        this.arg$1 = messagingParty;
        this.arg$2 = messagingParty2;
    }

    private static Func1 get$Lambda(MessagingParty messagingParty, MessagingParty messagingParty2) {
        return new NotificationManager$$Lambda$9(messagingParty, messagingParty2);
    }

    /**
     * Each call yields a new instance bound to the given parties, forwarded in the order they are
     * passed here, so the caller's argument order decides which party the target sees first.
     */
    public static Func1 lambdaFactory$(MessagingParty messagingParty, MessagingParty messagingParty2) {
        return new NotificationManager$$Lambda$9(messagingParty, messagingParty2);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        return NotificationManager._lambda$generateMessageNotificationObservable$7(this.arg$1, this.arg$2, (ConversationCollection) obj);
    }
}
