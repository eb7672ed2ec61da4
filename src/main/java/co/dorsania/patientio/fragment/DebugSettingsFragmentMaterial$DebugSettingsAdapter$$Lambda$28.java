/*
 * Action1 callback that keeps a Context, a Task and a ScheduleDay. For each value it receives,
 * cast to User, it calls the static adapter method _lambda$null$29 with the three captured values
 * followed by that user.
 */
package co.dorsania.patientio.fragment;

import android.content.Context;

import co.dorsania.patientio.sdk.model.ScheduleDay;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.model.User;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$28 implements Action1 {
    private final Context arg$1;
    private final Task arg$2;
    private final ScheduleDay arg$3;

    private DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$28(Context context, Task task, ScheduleDay scheduleDay) {
        this.arg$1 = context;
        this.arg$2 = task;
        this.arg$3 = scheduleDay;
    }

    private static Action1 get$Lambda(Context context, Task task, ScheduleDay scheduleDay) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$28(context, task, scheduleDay);
    }

    /**
     * Each call builds a new instance, since the three captured values vary per use.
     */
    public static Action1 lambdaFactory$(Context context, Task task, ScheduleDay scheduleDay) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$28(context, task, scheduleDay);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // The cast means the stream this is subscribed to must emit User objects; anything else
        // raises ClassCastException here.
        DebugSettingsFragmentMaterial.DebugSettingsAdapter._lambda$null$29(this.arg$1, this.arg$2, this.arg$3, (User) obj);
    }
}
