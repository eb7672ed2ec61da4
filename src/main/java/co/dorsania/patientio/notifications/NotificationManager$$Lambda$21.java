/*
 * Stateless Func1 that wraps each item as a Guava Optional: a null Bitmap becomes
 * Optional.absent() and any other Bitmap becomes Optional.of(bitmap), so later steps never receive
 * a raw null.
 */
package co.dorsania.patientio.notifications;

import android.graphics.Bitmap;

import com.google.common.base.Optional;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class NotificationManager$$Lambda$21 implements Func1 {
    private static final NotificationManager$$Lambda$21 instance = new NotificationManager$$Lambda$21();

    private NotificationManager$$Lambda$21() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        return Optional.fromNullable((Bitmap) obj);
    }
}
