/*
 * Func1 that holds five values captured when it is built (a String, two MessagingParty objects, a
 * Context and a Bitmap) and, for each Conversation it receives, returns
 * NotificationManager._lambda$getHealthDataSummaryInboxNotification$13 applied to those values and
 * the Conversation.
 */
package co.dorsania.patientio.notifications;

import android.content.Context;
import android.graphics.Bitmap;

import co.dorsania.patientio.sdk.model.Conversation;
import co.dorsania.patientio.sdk.model.MessagingParty;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class NotificationManager$$Lambda$16 implements Func1 {
    private final String arg$1;
    private final MessagingParty arg$2;
    private final Context arg$3;
    /**
     * Two MessagingParty values are captured and kept in order: the first factory argument goes to
     * arg$2 and the second to arg$4, so swapping them at the call site swaps them in the target
     * call.
     */
    private final MessagingParty arg$4;
    private final Bitmap arg$5;

    private NotificationManager$$Lambda$16(String str, MessagingParty messagingParty, Context context, MessagingParty messagingParty2, Bitmap bitmap) {
        this.arg$1 = str;
        this.arg$2 = messagingParty;
        this.arg$3 = context;
        this.arg$4 = messagingParty2;
        this.arg$5 = bitmap;
    }

    private static Func1 get$Lambda(String str, MessagingParty messagingParty, Context context, MessagingParty messagingParty2, Bitmap bitmap) {
        return new NotificationManager$$Lambda$16(str, messagingParty, context, messagingParty2, bitmap);
    }

    public static Func1 lambdaFactory$(String str, MessagingParty messagingParty, Context context, MessagingParty messagingParty2, Bitmap bitmap) {
        return new NotificationManager$$Lambda$16(str, messagingParty, context, messagingParty2, bitmap);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        return NotificationManager._lambda$getHealthDataSummaryInboxNotification$13(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, (Conversation) obj);
    }
}
