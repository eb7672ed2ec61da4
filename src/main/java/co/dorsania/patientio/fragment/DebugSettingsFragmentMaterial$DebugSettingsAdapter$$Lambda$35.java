/*
 * Stateless RxJava Action1 whose one shared instance passes each value it receives, cast to User,
 * to the static adapter method _lambda$null$19.
 */
package co.dorsania.patientio.fragment;

import co.dorsania.patientio.sdk.model.User;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$35 implements Action1 {
    private static final DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$35 instance = new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$35();

    private DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$35() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // A value that is not a User fails the cast with ClassCastException before the helper
        // runs.
        DebugSettingsFragmentMaterial.DebugSettingsAdapter._lambda$null$19((User) obj);
    }
}
