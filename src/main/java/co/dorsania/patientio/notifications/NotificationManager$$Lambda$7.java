/*
 * Func1 holding a captured Context and String; each Quintet it receives is forwarded with them to
 * NotificationManager._lambda$generateVideoNotificationObservable$5, and that method's result is
 * returned.
 */
package co.dorsania.patientio.notifications;

import android.content.Context;

import java.lang.invoke.LambdaForm$Hidden;

import org.javatuples.Quintet;

import rx.functions.Func1;

final class NotificationManager$$Lambda$7 implements Func1 {
    private final Context arg$1;
    private final String arg$2;

    private NotificationManager$$Lambda$7(Context context, String str) {
        this.arg$1 = context;
        this.arg$2 = str;
    }

    private static Func1 get$Lambda(Context context, String str) {
        return new NotificationManager$$Lambda$7(context, str);
    }

    public static Func1 lambdaFactory$(Context context, String str) {
        return new NotificationManager$$Lambda$7(context, str);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        // The Context is passed before the String here, while Lambda$14 passes its String before
        // its Context.
        return NotificationManager._lambda$generateVideoNotificationObservable$5(this.arg$1, this.arg$2, (Quintet) obj);
    }
}
