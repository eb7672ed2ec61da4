/*
 * Dialog click listener tied to one DebugSettingsAdapter instance. It keeps a DataSettingString
 * and an int, and on click passes them, with the dialog and its which value, to the adapter's
 * _lambda$null$24 method.
 */
package co.dorsania.patientio.fragment;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

final class DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$34 implements DialogInterface.OnClickListener {
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter arg$1;
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataSettingString arg$2;
    /**
     * The int is copied at construction, so it keeps the value seen when the dialog was set up.
     */
    private final int arg$3;

    private DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$34(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataSettingString dataSettingString, int i) {
        this.arg$1 = debugSettingsAdapter;
        this.arg$2 = dataSettingString;
        this.arg$3 = i;
    }

    private static DialogInterface.OnClickListener get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataSettingString dataSettingString, int i) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$34(debugSettingsAdapter, dataSettingString, i);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataSettingString dataSettingString, int i) {
        // Each call builds a new listener, so every dialog keeps its own setting and int.
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$34(debugSettingsAdapter, dataSettingString, i);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        // The call goes through the captured adapter rather than a static method, so the helper
        // runs with that adapter as this.
        this.arg$1._lambda$null$24(this.arg$2, this.arg$3, dialogInterface, i);
    }
}
