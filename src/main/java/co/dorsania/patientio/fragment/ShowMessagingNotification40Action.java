/*
 * Shared error callback with no state. The factory returns one instance, and each Throwable it
 * receives is handed to the static adapter handler for the messaging-notification action.
 */
package co.dorsania.patientio.fragment;

import java.lang.invoke.LambdaForm$Hidden;

final class ShowMessagingNotification40Action implements rx.functions.Action1 {
    private static final ShowMessagingNotification40Action instance = new ShowMessagingNotification40Action();

    private ShowMessagingNotification40Action() {
    }

    public static rx.functions.Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        DebugSettingsFragmentMaterial.DebugSettingsAdapter._lambda$actionShowMessagingNotification$40((Throwable) obj);
    }
}
