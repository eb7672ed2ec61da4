/*
 * View click listener bound to one DebugSettingsAdapter instance. Each click passes the clicked
 * View to that adapter's _lambda$onBindViewHolder$4 method.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$3 implements View.OnClickListener {
    /**
     * This is the adapter whose instance method receives the click, and the listener keeps it
     * reachable while a view holds the listener.
     */
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter arg$1;

    private DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$3(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        this.arg$1 = debugSettingsAdapter;
    }

    private static View.OnClickListener get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$3(debugSettingsAdapter);
    }

    /**
     * Each call returns a fresh listener, one for every binding that requests it.
     */
    public static View.OnClickListener lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$3(debugSettingsAdapter);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.arg$1._lambda$onBindViewHolder$4(view);
    }
}
