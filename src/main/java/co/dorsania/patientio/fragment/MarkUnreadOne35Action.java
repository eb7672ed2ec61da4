/*
 * Rx callback that receives each emitted value, casts it to User and hands it to the adapter's
 * mark-unread handler. It keeps only the adapter it was created with.
 */
package co.dorsania.patientio.fragment;

import co.dorsania.patientio.sdk.model.User;

import java.lang.invoke.LambdaForm$Hidden;

final class MarkUnreadOne35Action implements rx.functions.Action1 {
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter;

    private MarkUnreadOne35Action(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        this.adapter = debugSettingsAdapter;
    }

    private static rx.functions.Action1 get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        return new MarkUnreadOne35Action(debugSettingsAdapter);
    }

    public static rx.functions.Action1 lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        return new MarkUnreadOne35Action(debugSettingsAdapter);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // A value that is not a User fails here with ClassCastException before the adapter is
        // reached.
        this.adapter._lambda$actionMarkUnreadOne$35((User) obj);
    }
}
