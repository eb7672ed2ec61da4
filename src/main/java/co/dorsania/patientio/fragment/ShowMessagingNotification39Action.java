/*
 * Rx success callback. The two flags fixed at creation are combined with each emitted value, which
 * is cast to User, and all are passed to the adapter's messaging-notification handler.
 */
package co.dorsania.patientio.fragment;

import co.dorsania.patientio.sdk.model.User;

final class ShowMessagingNotification39Action implements rx.functions.Action1 {
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter;
    private final boolean firstFlag;
    /**
     * Both flags are passed in the order they were given to the factory, so swapping the factory
     * arguments swaps their meaning in the handler.
     */
    private final boolean secondFlag;

    private ShowMessagingNotification39Action(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, boolean firstFlag, boolean secondFlag) {
        this.adapter = debugSettingsAdapter;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    private static rx.functions.Action1 get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, boolean firstFlag, boolean secondFlag) {
        return new ShowMessagingNotification39Action(debugSettingsAdapter, firstFlag, secondFlag);
    }

    public static rx.functions.Action1 lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, boolean firstFlag, boolean secondFlag) {
        return new ShowMessagingNotification39Action(debugSettingsAdapter, firstFlag, secondFlag);
    }

    @Override
    public void call(Object obj) {
        // Any emitted value other than a User throws ClassCastException here.
        this.adapter._lambda$actionShowMessagingNotification$39(this.firstFlag, this.secondFlag, (User) obj);
    }
}
