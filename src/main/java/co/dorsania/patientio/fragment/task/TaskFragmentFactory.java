/*
 * Picks the edit fragment subclass for a task from its measurement type, and for some types from
 * its content URL or measurement unit. The task is then stored in the fragment's arguments through
 * ArgUtils.addTask. A type with no matching branch yields null, and no arguments are set.
 */
package co.dorsania.patientio.fragment.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.util.ArgUtils;

public class TaskFragmentFactory {


    public static TaskEditDataFragment newFragmentForTask(Context context, Task task) {
        TaskEditDataFragment frag = null;

        Task.MeasurementType type = task.getMeasurementType();
        // A boolean or checklist task that has a content URL opens as education content instead of
        // a plain yes/no editor.
        if (type == Task.MeasurementType.BOOLEAN || type == Task.MeasurementType.CHECKLIST) {
            if (TextUtils.isEmpty(task.getTaskContentURL())) {
                frag = new TaskEditDataBooleanFragment();
            } else {
                frag = new TaskEditDataEducationFragment();
            }
        } else if (type == Task.MeasurementType.NUMERIC || type == Task.MeasurementType.NUMERIC_WITH_GOAL) {
            // Numeric tasks are split by unit: water units, pain scale and net promoter score each
            // get their own editor, and any other unit gets the generic numeric one.
            if (task.getMeasurementUnit() == Task.MeasurementUnit.WATER_OUNCES || task.getMeasurementUnit() == Task.MeasurementUnit.WATER_MILLILITERS) {
                frag = new TaskEditDataWaterFragment();
            } else if (task.getMeasurementUnit() == Task.MeasurementUnit.PAIN_SCALE) {
                frag = new TaskEditDataPainFragment();
            } else if (task.getMeasurementUnit() == Task.MeasurementUnit.NET_PROMOTER_SCORE) {
                frag = new TaskEditDataNetPromoterScoreFragment();
            } else {
                frag = new TaskEditDataNumericFragment();
            }
        } else if (type == Task.MeasurementType.MULTIPLE_CHOICE_SINGLE || type == Task.MeasurementType.MULTIPLE_CHOICE_MULTIPLE) {
            frag = new TaskEditDataChoiceFragment();
        } else if (type == Task.MeasurementType.SIGNATURE) {
            frag = new TaskEditSignatureFragment();
        } else if (type == Task.MeasurementType.INTERVAL) {
            frag = new TaskEditDataTimeRangeFragment();
        } else if (type == Task.MeasurementType.PHOTO) {
            frag = new TaskEditDataPhotoFragment();
        } else if (type == Task.MeasurementType.STRING) {
            frag = new TaskEditDataStringFragment();
        } else if (type == Task.MeasurementType.DATE) {
            frag = new TaskEditDataDateFragment();
        }

        if (frag != null) {
            // Arguments the new fragment may already carry are kept, and the task is added to them
            // rather than replacing them.
            Bundle args = frag.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args = ArgUtils.addTask(args, task);
            frag.setArguments(args);
        }

        return frag;
    }
}
