/*
 * Dialog click listener bound to a DebugSettingsAdapter instance. It captures a DataSettingString,
 * a BrandingEditText and an int. On click it calls the adapter's instance method _lambda$null$23
 * with those three values, then the dialog and its which argument.
 */
package co.dorsania.patientio.fragment;

import android.content.DialogInterface;

import co.dorsania.patientio.branding.ui.BrandingEditText;

import java.lang.invoke.LambdaForm$Hidden;

final class DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$33 implements DialogInterface.OnClickListener {
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter arg$1;
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataSettingString arg$2;
    /**
     * The edit text is held by reference, not copied, so any text the helper reads from it is the
     * text present at click time, not when this listener was built.
     */
    private final BrandingEditText arg$3;
    /**
     * This plain int is copied when the listener is built, so later changes to the source variable
     * do not reach it.
     */
    private final int arg$4;

    private DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$33(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataSettingString dataSettingString, BrandingEditText brandingEditText, int i) {
        this.arg$1 = debugSettingsAdapter;
        this.arg$2 = dataSettingString;
        this.arg$3 = brandingEditText;
        this.arg$4 = i;
    }

    private static DialogInterface.OnClickListener get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataSettingString dataSettingString, BrandingEditText brandingEditText, int i) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$33(debugSettingsAdapter, dataSettingString, brandingEditText, i);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataSettingString dataSettingString, BrandingEditText brandingEditText, int i) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$33(debugSettingsAdapter, dataSettingString, brandingEditText, i);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        // The captured values are passed first, followed by the two values supplied by the dialog.
        this.arg$1._lambda$null$23(this.arg$2, this.arg$3, this.arg$4, dialogInterface, i);
    }
}
