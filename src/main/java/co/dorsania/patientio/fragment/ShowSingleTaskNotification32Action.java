/*
 * Rx callback that captures a text and a Context when created. For each emitted Schedule, it calls
 * the adapter's single-task-notification handler with the text, the context and that schedule.
 */
package co.dorsania.patientio.fragment;

import android.content.Context;

import co.dorsania.patientio.sdk.model.Schedule;

import java.lang.invoke.LambdaForm$Hidden;

final class ShowSingleTaskNotification32Action implements rx.functions.Action1 {
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter;
    private final String text;
    /**
     * The Context stays referenced for as long as this callback is held, so every emission gets
     * the same context the callback was built with.
     */
    private final Context context;

    private ShowSingleTaskNotification32Action(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, String text, Context context) {
        this.adapter = debugSettingsAdapter;
        this.text = text;
        this.context = context;
    }

    private static rx.functions.Action1 get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, String text, Context context) {
        return new ShowSingleTaskNotification32Action(debugSettingsAdapter, text, context);
    }

    public static rx.functions.Action1 lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, String text, Context context) {
        return new ShowSingleTaskNotification32Action(debugSettingsAdapter, text, context);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // Emitted values must be Schedule instances, and anything else fails the cast.
        this.adapter._lambda$actionShowSingleTaskNotification$32(this.text, this.context, (Schedule) obj);
    }
}
