/*
 * Action1 that captures a Task, a NotificationManagerCompat, a Context and a String, then for each
 * emitted Pair calls NotificationManager.NotificationHandler._lambda$updateTaskAlertNotification$8
 * with those four values followed by the Pair; it returns nothing, so its only effect is what that
 * method does.
 */
package co.dorsania.patientio.notifications;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import co.dorsania.patientio.sdk.model.Task;

import java.lang.invoke.LambdaForm$Hidden;

import org.javatuples.Pair;

import rx.functions.Action1;

final class NotificationManager$NotificationHandler$$Lambda$10 implements Action1 {
    private final Task arg$1;
    /**
     * The NotificationManagerCompat is captured once instead of looked up for each item, so every
     * Pair this instance handles uses the same manager object.
     */
    private final NotificationManagerCompat arg$2;
    private final Context arg$3;
    private final String arg$4;

    private NotificationManager$NotificationHandler$$Lambda$10(Task task, NotificationManagerCompat notificationManagerCompat, Context context, String str) {
        this.arg$1 = task;
        this.arg$2 = notificationManagerCompat;
        this.arg$3 = context;
        this.arg$4 = str;
    }

    private static Action1 get$Lambda(Task task, NotificationManagerCompat notificationManagerCompat, Context context, String str) {
        return new NotificationManager$NotificationHandler$$Lambda$10(task, notificationManagerCompat, context, str);
    }

    /**
     * Each factory call builds a new instance, so each call binds its own Task.
     */
    public static Action1 lambdaFactory$(Task task, NotificationManagerCompat notificationManagerCompat, Context context, String str) {
        return new NotificationManager$NotificationHandler$$Lambda$10(task, notificationManagerCompat, context, str);
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        NotificationManager.NotificationHandler._lambda$updateTaskAlertNotification$8(this.arg$1, this.arg$2, this.arg$3, this.arg$4, (Pair) obj);
    }
}
