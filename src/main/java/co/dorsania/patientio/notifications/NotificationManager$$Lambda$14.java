/*
 * Func1 holding a captured String and Context; for each Sextet it receives, it returns the result
 * of NotificationManager._lambda$generateMessageNotificationObservable$11 given the String, the
 * Context and that Sextet.
 */
package co.dorsania.patientio.notifications;

import android.content.Context;

import java.lang.invoke.LambdaForm$Hidden;

import org.javatuples.Sextet;

import rx.functions.Func1;

final class NotificationManager$$Lambda$14 implements Func1 {
    /**
     * Captured once at construction, so the same String and Context are reused for every item this
     * instance processes.
     */
    private final String arg$1;
    private final Context arg$2;

    private NotificationManager$$Lambda$14(String str, Context context) {
        this.arg$1 = str;
        this.arg$2 = context;
    }

    private static Func1 get$Lambda(String str, Context context) {
        return new NotificationManager$$Lambda$14(str, context);
    }

    public static Func1 lambdaFactory$(String str, Context context) {
        return new NotificationManager$$Lambda$14(str, context);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        return NotificationManager._lambda$generateMessageNotificationObservable$11(this.arg$1, this.arg$2, (Sextet) obj);
    }
}
