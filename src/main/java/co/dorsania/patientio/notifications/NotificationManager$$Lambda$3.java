/*
 * Func1 holding two MessagingParty values captured at construction; for each
 * ConversationCollection it receives, it returns
 * NotificationManager._lambda$generateVideoNotificationObservable$2 applied to both parties and
 * that collection.
 */
package co.dorsania.patientio.notifications;

import co.dorsania.patientio.sdk.model.ConversationCollection;
import co.dorsania.patientio.sdk.model.MessagingParty;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class NotificationManager$$Lambda$3 implements Func1 {
    /**
     * The two parties are passed on in the order given to lambdaFactory$, arg$1 first and then
     * arg$2, so reversing them at the call site reverses them in the target call.
     */
    private final MessagingParty arg$1;
    private final MessagingParty arg$2;

    private NotificationManager$$Lambda$3(MessagingParty messagingParty, MessagingParty messagingParty2) {
        this.arg$1 = messagingParty;
        this.arg$2 = messagingParty2;
    }

    private static Func1 get$Lambda(MessagingParty messagingParty, MessagingParty messagingParty2) {
        return new NotificationManager$$Lambda$3(messagingParty, messagingParty2);
    }

    public static Func1 lambdaFactory$(MessagingParty messagingParty, MessagingParty messagingParty2) {
        return new NotificationManager$$Lambda$3(messagingParty, messagingParty2);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        return NotificationManager._lambda$generateVideoNotificationObservable$2(this.arg$1, this.arg$2, (ConversationCollection) obj);
    }
}
