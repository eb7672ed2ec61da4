/*
 * Stateless Func1 that maps each LoginStateManager.LoginState through
 * NotificationManager.NotificationHandler._lambda$onReceive$0 and returns the result; because the
 * item is cast to LoginState, any other type fails with ClassCastException.
 */
package co.dorsania.patientio.notifications;

import co.dorsania.patientio.provider.data.LoginStateManager;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class NotificationManager$NotificationHandler$$Lambda$1 implements Func1 {
    private static final NotificationManager$NotificationHandler$$Lambda$1 instance = new NotificationManager$NotificationHandler$$Lambda$1();

    private NotificationManager$NotificationHandler$$Lambda$1() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        return NotificationManager.NotificationHandler._lambda$onReceive$0((LoginStateManager.LoginState) obj);
    }
}
