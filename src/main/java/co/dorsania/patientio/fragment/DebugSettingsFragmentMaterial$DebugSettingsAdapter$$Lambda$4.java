/*
 * View click listener bound to one DebugSettingsAdapter. Each click hands the clicked View to that
 * adapter's _lambda$onBindViewHolder$6 method.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$4 implements View.OnClickListener {
    /**
     * This is the target adapter, whose instance method handles the click. A view keeps the
     * adapter reachable through this listener for as long as the listener stays attached.
     */
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter arg$1;

    private DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$4(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        this.arg$1 = debugSettingsAdapter;
    }

    private static View.OnClickListener get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$4(debugSettingsAdapter);
    }

    /**
     * Returns a new listener on every call.
     */
    public static View.OnClickListener lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$4(debugSettingsAdapter);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.arg$1._lambda$onBindViewHolder$6(view);
    }
}
