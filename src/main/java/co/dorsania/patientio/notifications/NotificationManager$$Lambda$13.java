/*
 * Stateless Func6 that packs six inputs into a javatuples Sextet without changing them, so a
 * six-way combine can emit a single value.
 */
package co.dorsania.patientio.notifications;

import co.dorsania.patientio.sdk.model.ConversationCollection;
import co.dorsania.patientio.sdk.model.Message;
import co.dorsania.patientio.sdk.model.User;

import com.google.common.base.Optional;

import java.util.ArrayList;

import org.javatuples.Pair;
import org.javatuples.Sextet;

import rx.functions.Func6;

final class NotificationManager$$Lambda$13 implements Func6 {
    private static final NotificationManager$$Lambda$13 instance = new NotificationManager$$Lambda$13();

    private NotificationManager$$Lambda$13() {
    }

    public static Func6 lambdaFactory$() {
        return instance;
    }

    public Object call(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6) {
        // Argument order fixes tuple position: User at 0, ConversationCollection at 1, Pair at 2,
        // Message at 3, Optional at 4 and ArrayList at 5; a mismatched type fails its cast.
        return new Sextet((User) obj, (ConversationCollection) obj2, (Pair) obj3, (Message) obj4, (Optional) obj5, (ArrayList) obj6);
    }
}
