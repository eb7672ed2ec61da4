/*
 * Action1 that keeps one Context. For each value it receives, cast to a javatuples Pair, it calls
 * the static adapter method _lambda$null$27 with that Context and the pair.
 */
package co.dorsania.patientio.fragment;

import android.content.Context;

import java.lang.invoke.LambdaForm$Hidden;

import org.javatuples.Pair;

import rx.functions.Action1;

final class DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$31 implements Action1 {
    private final Context arg$1;

    private DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$31(Context context) {
        this.arg$1 = context;
    }

    private static Action1 get$Lambda(Context context) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$31(context);
    }

    public static Action1 lambdaFactory$(Context context) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$31(context);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // Only the Pair type itself is checked by this cast; the types of the pair's elements are
        // left to the helper.
        DebugSettingsFragmentMaterial.DebugSettingsAdapter._lambda$null$27(this.arg$1, (Pair) obj);
    }
}
