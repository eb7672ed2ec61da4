/*
 * Forwards a stream error to Core.initLoginManagerError through a stateless RxJava Action1, the
 * shape taken by an onError callback.
 */
package co.dorsania.patientio.provider.data;

import rx.functions.Action1;

final class InitLoginManagerErrorAction implements Action1 {
    private static final InitLoginManagerErrorAction instance = new InitLoginManagerErrorAction();

    private InitLoginManagerErrorAction() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public void call(Object error) {
        // The cast expects a Throwable, which is what onError delivers.
        Core.initLoginManagerError((Throwable)error);
    }
}
