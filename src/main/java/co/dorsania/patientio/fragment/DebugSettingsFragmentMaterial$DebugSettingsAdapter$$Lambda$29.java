/*
 * Stateless RxJava Action1 that passes each value it receives, cast to Throwable, to the static
 * adapter method _lambda$null$30. One shared instance serves every caller.
 */
package co.dorsania.patientio.fragment;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$29 implements Action1 {
    /**
     * It captures no values, so one instance, built when the class loads, can be reused
     * everywhere.
     */
    private static final DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$29 instance = new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$29();

    private DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$29() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        DebugSettingsFragmentMaterial.DebugSettingsAdapter._lambda$null$30((Throwable) obj);
    }
}
