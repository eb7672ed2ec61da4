/*
 * Forwards each LoginStateManager.LoginState passed to this RxJava Action1, such as a subscriber's
 * onNext, to core.handleLoginState on the captured Core.
 */
package co.dorsania.patientio.provider.data;

import rx.functions.Action1;

final class CoreHandleLoginState implements Action1 {

    private final Core core;

    private CoreHandleLoginState(Core core) {
        this.core = core;
    }

    private static Action1 create(Core core) {
        return new CoreHandleLoginState(core);
    }

    public static Action1 newInstance(Core core) {
        return new CoreHandleLoginState(core);
    }

    @Override
    public void call(Object o) {
        // Any other emitted type throws ClassCastException.
        core.handleLoginState((LoginStateManager.LoginState) o);
    }
}
