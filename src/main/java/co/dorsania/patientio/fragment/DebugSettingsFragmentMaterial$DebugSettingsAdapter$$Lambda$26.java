/*
 * DialogInterface.OnClickListener that captures an ArrayList and a MessagingParty when it is
 * built. On each dialog click it passes both, followed by the dialog and its which argument, to
 * the static adapter method _lambda$null$34.
 */
package co.dorsania.patientio.fragment;

import android.content.DialogInterface;

import co.dorsania.patientio.sdk.model.MessagingParty;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.ArrayList;

final class DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$26 implements DialogInterface.OnClickListener {
    /**
     * The list is held by reference, not copied, so changes made to it elsewhere are visible when
     * the click fires.
     */
    private final ArrayList arg$1;
    private final MessagingParty arg$2;

    private DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$26(ArrayList arrayList, MessagingParty messagingParty) {
        this.arg$1 = arrayList;
        this.arg$2 = messagingParty;
    }

    private static DialogInterface.OnClickListener get$Lambda(ArrayList arrayList, MessagingParty messagingParty) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$26(arrayList, messagingParty);
    }

    /**
     * Each call builds a new listener, so every dialog keeps its own captured list and party.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(ArrayList arrayList, MessagingParty messagingParty) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$26(arrayList, messagingParty);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        DebugSettingsFragmentMaterial.DebugSettingsAdapter._lambda$null$34(this.arg$1, this.arg$2, dialogInterface, i);
    }
}
