/*
 * Row data wrapping a task schedule, titled with the name of the schedule's assigned task, plus a
 * flag for whether the patient may edit it.
 */
package co.dorsania.patientio.widget;

import co.dorsania.patientio.sdk.model.TaskSchedule;

public class ListViewRowTaskSchedule extends ListViewRowData {
    private TaskSchedule mTaskSchedule;
    private boolean mIsPatientEditable = true;

    public ListViewRowTaskSchedule(TaskSchedule taskSchedule, boolean canBeEditedByPatient) {
        // The title is read once here, so setTaskSchedule later leaves it unchanged; a null
        // schedule or assigned task throws.
        super(taskSchedule.getAssignedTask().getName());
        mTaskSchedule = taskSchedule;
        mIsPatientEditable = canBeEditedByPatient;
    }

    public TaskSchedule getTaskSchedule() {
        return mTaskSchedule;
    }
    public void setTaskSchedule(TaskSchedule taskSchedule) { mTaskSchedule = taskSchedule; }

    public boolean isPatientEditable() { return mIsPatientEditable; }
    public void setIsPatientEditable(boolean patientEditable) { mIsPatientEditable = patientEditable; }
}
