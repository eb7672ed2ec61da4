/*
 * Stateless Func5 that packs five inputs into a javatuples Quintet without changing them, so a
 * five-way combine can emit a single value.
 */
package co.dorsania.patientio.notifications;

import co.dorsania.patientio.sdk.model.ConversationCollection;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.User;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.ArrayList;

import org.javatuples.Pair;
import org.javatuples.Quintet;

import rx.functions.Func5;

final class NotificationManager$$Lambda$6 implements Func5 {
    private static final NotificationManager$$Lambda$6 instance = new NotificationManager$$Lambda$6();

    private NotificationManager$$Lambda$6() {
    }

    public static Func5 lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public Object call(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        // Tuple positions follow argument order: User at 0, ConversationCollection at 1, Pair at
        // 2, MessagingParty at 3 and ArrayList at 4; consumers read the values by these indexes.
        return new Quintet((User) obj, (ConversationCollection) obj2, (Pair) obj3, (MessagingParty) obj4, (ArrayList) obj5);
    }
}
