/*
 * Func1 that captures a Context, a User, a Task and a ScheduleDay. For each incoming Guava
 * Optional it returns whatever the static adapter method _lambda$null$26 yields for those four
 * values plus the Optional.
 */
package co.dorsania.patientio.fragment;

import android.content.Context;

import co.dorsania.patientio.sdk.model.ScheduleDay;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.model.User;

import com.google.common.base.Optional;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$30 implements Func1 {
    private final Context arg$1;
    private final User arg$2;
    private final Task arg$3;
    private final ScheduleDay arg$4;

    private DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$30(Context context, User user, Task task, ScheduleDay scheduleDay) {
        this.arg$1 = context;
        this.arg$2 = user;
        this.arg$3 = task;
        this.arg$4 = scheduleDay;
    }

    private static Func1 get$Lambda(Context context, User user, Task task, ScheduleDay scheduleDay) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$30(context, user, task, scheduleDay);
    }

    public static Func1 lambdaFactory$(Context context, User user, Task task, ScheduleDay scheduleDay) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$30(context, user, task, scheduleDay);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // The helper's result is returned unchanged to whichever operator invokes this Func1. An
        // input that is not an Optional fails the cast with ClassCastException before the helper
        // runs.
        return DebugSettingsFragmentMaterial.DebugSettingsAdapter._lambda$null$26(this.arg$1, this.arg$2, this.arg$3, this.arg$4, (Optional) obj);
    }
}
