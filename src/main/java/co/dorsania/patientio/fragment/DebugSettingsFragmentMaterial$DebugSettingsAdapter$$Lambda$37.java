/*
 * Dialog click listener bound to one DebugSettingsAdapter instance. It carries a BrandingEditText
 * and a DataPushType. On each click it calls the adapter's _lambda$null$7 with the edit text, the
 * push type, the dialog and its which value.
 */
package co.dorsania.patientio.fragment;

import android.content.DialogInterface;

import co.dorsania.patientio.branding.ui.BrandingEditText;

import java.lang.invoke.LambdaForm$Hidden;

final class DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$37 implements DialogInterface.OnClickListener {
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter arg$1;
    /**
     * The edit text is kept by reference, so any text the helper reads from it is what the field
     * holds when the button is pressed.
     */
    private final BrandingEditText arg$2;
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataPushType arg$3;

    private DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$37(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, BrandingEditText brandingEditText, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataPushType dataPushType) {
        this.arg$1 = debugSettingsAdapter;
        this.arg$2 = brandingEditText;
        this.arg$3 = dataPushType;
    }

    private static DialogInterface.OnClickListener get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, BrandingEditText brandingEditText, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataPushType dataPushType) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$37(debugSettingsAdapter, brandingEditText, dataPushType);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, BrandingEditText brandingEditText, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataPushType dataPushType) {
        // Each call returns a new listener, so every dialog keeps its own edit text and push type.
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$37(debugSettingsAdapter, brandingEditText, dataPushType);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        // The argument order must match the helper's parameter list: the edit text first, the push
        // type second, then the two dialog values.
        this.arg$1._lambda$null$7(this.arg$2, this.arg$3, dialogInterface, i);
    }
}
