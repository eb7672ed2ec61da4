/*
 * Row data for a chart of one task, carrying the task, patient id, interval type, a visibility
 * flag and a flag for an expected view-level update. The task's name is passed to ListViewRowData
 * once in the constructor, so setTask later does not change it.
 */
package co.dorsania.patientio.widget;

import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.server.model.IntervalType;

public class ListViewChartData extends ListViewRowData
{
    private boolean mIsVisible = true;
    private Task mTask;
    private String mPatientId;
    private boolean mIsAnticipatingViewLevelUpdate;
    private IntervalType mIntervalType;

    /**
     * task must be non-null, because its name is read before any field is set.
     */
    public ListViewChartData(Task task, String patientId, boolean isAnticipatingViewLevelUpdate,
            IntervalType intervalType)
    {
        super(task.getName());
        mTask = task;
        mPatientId = patientId;
        mIsAnticipatingViewLevelUpdate = isAnticipatingViewLevelUpdate;
        mIntervalType = intervalType;
    }

    /**
     * Always false, so this row is never enabled.
     */
    @Override
    public boolean getEnabled() {return false;}

    @Override
    public boolean isVisible()
    {
        return mIsVisible;
    }

    /**
     * Visibility starts true and changes only through this setter.
     */
    @Override
    public void setVisible(boolean isVisible)
    {
        mIsVisible = isVisible;
    }

    public Task getTask()
    {
        return mTask;
    }

    public void setTask(Task aTask)
    {
        mTask = aTask;
    }

    public String getPatientId()
    {
        return mPatientId;
    }

    public IntervalType getIntervalType()
    {
        return mIntervalType;
    }

    public void setIntervalType(IntervalType value)
    {
        mIntervalType = value;
    }

    /**
     * Whatever value the constructor or setIsAnticipatingViewLevelUpdate last stored, with no
     * other logic.
     */
    public boolean isAnticipatingViewLevelUpdate()
    {
        return mIsAnticipatingViewLevelUpdate;
    }

    public void setIsAnticipatingViewLevelUpdate(boolean val)
    {
        mIsAnticipatingViewLevelUpdate = val;
    }

    public void setPatientId(String patientId)
    {
        mPatientId = patientId;
    }
}
