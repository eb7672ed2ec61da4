/*
 * Forwards a stream error to Core.handleUserError through one shared stateless Action1.
 */
package co.dorsania.patientio.provider.data;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class UserLoadErrorAction implements Action1 {
    private static final UserLoadErrorAction instance = new UserLoadErrorAction();

    private UserLoadErrorAction() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object error) {
        // No patient id is carried here, so the error reaches Core without saying which user
        // failed to load.
        Core.handleUserError((Throwable)error);
    }
}
