/*
 * Adapts a logout step to RxJava's Action1: it holds a Context, a NotificationHub, a String and
 * SharedPreferences captured when it is built, and each time an observable emits a String it
 * passes all five values to NotificationManager._lambda$onLogout$0.
 */
package co.dorsania.patientio.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.microsoft.windowsazure.messaging.NotificationHub;

import rx.functions.Action1;

final class NotificationManager$$Lambda$1 implements Action1 {
    private final Context arg$1;
    private final NotificationHub arg$2;
    private final String arg$3;
    private final SharedPreferences arg$4;

    private NotificationManager$$Lambda$1(Context context, NotificationHub notificationHub, String str, SharedPreferences sharedPreferences) {
        this.arg$1 = context;
        this.arg$2 = notificationHub;
        this.arg$3 = str;
        this.arg$4 = sharedPreferences;
    }

    /**
     * Both factory methods return a new instance per call, so each subscription keeps its own
     * captured values.
     */
    private static Action1 get$Lambda(Context context, NotificationHub notificationHub, String str, SharedPreferences sharedPreferences) {
        return new NotificationManager$$Lambda$1(context, notificationHub, str, sharedPreferences);
    }

    public static Action1 lambdaFactory$(Context context, NotificationHub notificationHub, String str, SharedPreferences sharedPreferences) {
        return new NotificationManager$$Lambda$1(context, notificationHub, str, sharedPreferences);
    }

    /**
     * The item is cast to String before it is forwarded, so an item of any other type fails with
     * ClassCastException.
     */
    public void call(Object obj) {
        NotificationManager._lambda$onLogout$0(this.arg$1, this.arg$2, this.arg$3, this.arg$4, (String) obj);
    }
}
