/*
 * Stateless Func2 that pairs two Optional values into a javatuples Pair, with the first argument
 * as element 0 and the second as element 1; an absent Optional is kept as it is, not filtered out.
 */
package co.dorsania.patientio.notifications;

import com.google.common.base.Optional;

import java.lang.invoke.LambdaForm$Hidden;

import org.javatuples.Pair;

import rx.functions.Func2;

final class NotificationManager$$Lambda$19 implements Func2 {
    private static final NotificationManager$$Lambda$19 instance = new NotificationManager$$Lambda$19();

    private NotificationManager$$Lambda$19() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public Object call(Object obj, Object obj2) {
        return new Pair((Optional) obj, (Optional) obj2);
    }
}
