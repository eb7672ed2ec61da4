/*
 * Rx error callback that captures nothing and forwards each Throwable to a static adapter handler.
 */
package co.dorsania.patientio.fragment;

import java.lang.invoke.LambdaForm$Hidden;

final class MarkUnreadOne36Action implements rx.functions.Action1 {
    /**
     * Because it holds no state, every factory call returns this single instance.
     */
    private static final MarkUnreadOne36Action instance = new MarkUnreadOne36Action();

    private MarkUnreadOne36Action() {
    }

    public static rx.functions.Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        DebugSettingsFragmentMaterial.DebugSettingsAdapter._lambda$actionMarkUnreadOne$36((Throwable) obj);
    }
}
