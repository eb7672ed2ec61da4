/*
 * When a button or item of a debug-settings dialog is clicked, this listener passes the values
 * fixed at creation, plus the dialog and the clicked index, to a handler method on the adapter.
 * The adapter, two lists, two flags, a messaging party and a user are given to lambdaFactory$ and
 * kept unchanged until onClick runs.
 */
package co.dorsania.patientio.fragment;

import android.content.DialogInterface;

import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.User;

import java.util.ArrayList;

final class DialogClickListener38 implements android.content.DialogInterface.OnClickListener {
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter;
    /**
     * The lists are kept as the same references, so the handler sees any change made to them after
     * the listener was built.
     */
    private final ArrayList firstList;
    private final boolean firstFlag;
    private final MessagingParty messagingParty;
    private final boolean secondFlag;
    private final User user;
    private final ArrayList secondList;

    private DialogClickListener38(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, ArrayList firstList, boolean firstFlag, MessagingParty messagingParty, boolean secondFlag, User user, ArrayList secondList) {
        this.adapter = debugSettingsAdapter;
        this.firstList = firstList;
        this.firstFlag = firstFlag;
        this.messagingParty = messagingParty;
        this.secondFlag = secondFlag;
        this.user = user;
        this.secondList = secondList;
    }

    private static android.content.DialogInterface.OnClickListener get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, ArrayList firstList, boolean firstFlag, MessagingParty messagingParty, boolean secondFlag, User user, ArrayList secondList) {
        return new DialogClickListener38(debugSettingsAdapter, firstList, firstFlag, messagingParty, secondFlag, user, secondList);
    }

    public static android.content.DialogInterface.OnClickListener lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, ArrayList firstList, boolean firstFlag, MessagingParty messagingParty, boolean secondFlag, User user, ArrayList secondList) {
        // Each call builds a new listener and caches nothing, because the captured values can
        // differ for each dialog.
        return new DialogClickListener38(debugSettingsAdapter, firstList, firstFlag, messagingParty, secondFlag, user, secondList);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The captured values go first in field order, then the dialog and the clicked index,
        // matching the handler's parameter list.
        this.adapter._lambda$null$38(this.firstList, this.firstFlag, this.messagingParty, this.secondFlag, this.user, this.secondList, dialogInterface, which);
    }
}
