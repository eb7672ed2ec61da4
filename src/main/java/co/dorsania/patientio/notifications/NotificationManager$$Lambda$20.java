/*
 * Func1 that captures three int values at construction and, for each Optional it receives, returns
 * NotificationManager._lambda$loadLargeIconBitmap$16 called with the three ints followed by that
 * Optional.
 */
package co.dorsania.patientio.notifications;

import com.google.common.base.Optional;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class NotificationManager$$Lambda$20 implements Func1 {
    /**
     * The ints are stored and forwarded in the order passed to lambdaFactory$, so their meaning is
     * fixed by the target method's parameter list.
     */
    private final int arg$1;
    private final int arg$2;
    private final int arg$3;

    private NotificationManager$$Lambda$20(int i, int i2, int i3) {
        this.arg$1 = i;
        this.arg$2 = i2;
        this.arg$3 = i3;
    }

    private static Func1 get$Lambda(int i, int i2, int i3) {
        return new NotificationManager$$Lambda$20(i, i2, i3);
    }

    public static Func1 lambdaFactory$(int i, int i2, int i3) {
        return new NotificationManager$$Lambda$20(i, i2, i3);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        return NotificationManager._lambda$loadLargeIconBitmap$16(this.arg$1, this.arg$2, this.arg$3, (Optional) obj);
    }
}
