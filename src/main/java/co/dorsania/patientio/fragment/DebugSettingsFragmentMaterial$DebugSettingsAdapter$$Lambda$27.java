/*
 * Dialog click listener that captures a list, a string, a Context and a ScheduleDay. On click it
 * hands all four, plus the dialog and its which value, to the static adapter method
 * _lambda$null$31. The arguments are forwarded in the order they were captured.
 */
package co.dorsania.patientio.fragment;

import android.content.Context;
import android.content.DialogInterface;

import co.dorsania.patientio.sdk.model.ScheduleDay;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.ArrayList;

final class DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$27 implements DialogInterface.OnClickListener {
    private final ArrayList arg$1;
    private final String arg$2;
    /**
     * The Context stays referenced for as long as this listener is reachable.
     */
    private final Context arg$3;
    private final ScheduleDay arg$4;

    private DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$27(ArrayList arrayList, String str, Context context, ScheduleDay scheduleDay) {
        this.arg$1 = arrayList;
        this.arg$2 = str;
        this.arg$3 = context;
        this.arg$4 = scheduleDay;
    }

    private static DialogInterface.OnClickListener get$Lambda(ArrayList arrayList, String str, Context context, ScheduleDay scheduleDay) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$27(arrayList, str, context, scheduleDay);
    }

    /**
     * Each call returns a fresh instance. None is cached, because the captured values differ from
     * one dialog to the next.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(ArrayList arrayList, String str, Context context, ScheduleDay scheduleDay) {
        return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$27(arrayList, str, context, scheduleDay);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        DebugSettingsFragmentMaterial.DebugSettingsAdapter._lambda$null$31(this.arg$1, this.arg$2, this.arg$3, this.arg$4, dialogInterface, i);
    }
}
