/*
 * Stateless dialog click listener shared through one instance. Every click passes the dialog and
 * its which value straight to the static adapter method _lambda$null$8.
 */
package co.dorsania.patientio.fragment;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

final class DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$38 implements DialogInterface.OnClickListener {
    /**
     * It captures no values, so one instance can serve every dialog that uses it.
     */
    private static final DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$38 instance = new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$38();

    private DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$38() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        DebugSettingsFragmentMaterial.DebugSettingsAdapter._lambda$null$8(dialogInterface, i);
    }
}
