/*
 * Turns a stream error into whatever Core.messagingEnabledForPartyStreamError returns, as a single
 * stateless Func1 that takes a Throwable and returns a value.
 */
package co.dorsania.patientio.provider.data;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class MessagingEnabledErrorFunc implements Func1 {
    private static final MessagingEnabledErrorFunc instance = new MessagingEnabledErrorFunc();

    private MessagingEnabledErrorFunc() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object error) {
        // Any Throwable is accepted, so all error types reach the same Core handler.
        return Core.messagingEnabledForPartyStreamError((Throwable)error);
    }
}
