/*
 * Single shared error callback that captures nothing. It passes each Throwable it receives to the
 * static adapter handler for the single-task-notification action.
 */
package co.dorsania.patientio.fragment;

import java.lang.invoke.LambdaForm$Hidden;

final class ShowSingleTaskNotification33Action implements rx.functions.Action1 {
    private static final ShowSingleTaskNotification33Action instance = new ShowSingleTaskNotification33Action();

    private ShowSingleTaskNotification33Action() {
    }

    public static rx.functions.Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        DebugSettingsFragmentMaterial.DebugSettingsAdapter._lambda$actionShowSingleTaskNotification$33((Throwable) obj);
    }
}
