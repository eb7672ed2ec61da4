/*
 * Dialog click listener that holds one DebugSettingsAdapter. On click it calls that adapter's
 * _lambda$null$5 with the dialog and its which value.
 */
package co.dorsania.patientio.fragment;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

final class DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$39 implements DialogInterface.OnClickListener {
    /**
     * This is the only captured value. The helper runs as an instance method on it, so the adapter
     * stays reachable while the dialog holds this listener.
     */
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter arg$1;

    private DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$39(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        this.arg$1 = debugSettingsAdapter;
    }

    private static DialogInterface.OnClickListener get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$39(debugSettingsAdapter);
    }

    /**
     * Each call builds a new listener.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$39(debugSettingsAdapter);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1._lambda$null$5(dialogInterface, i);
    }
}
