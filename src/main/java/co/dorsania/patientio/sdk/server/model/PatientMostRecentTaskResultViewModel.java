/*
 * Builds a MostRecentTaskResultPatient by letting the inherited createPatient(Patient) fill the
 * shared patient fields in place, then adding the latest task result for that patient, including
 * its state, measurement and whether the scheduled task was removed.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.MostRecentTaskResultPatient;
import co.dorsania.patientio.sdk.model.Task;

public class PatientMostRecentTaskResultViewModel extends PatientCoreViewModel
{
    private String TaskId;
    private String TaskName;
    private String ScheduledTaskId;
    /**
     * Boxed Boolean, so a missing value stays null rather than false.
     */
    private Boolean ScheduledTaskRemoved;
    private Task.State TaskState;
    private String MeasurementData;
    /**
     * Measurement units
     */
    private Task.MeasurementUnit MeasurementUnits;
    /**
     * DateTime when the measurement was taken.
     */
    private String MeasurementDateTime;

    public MostRecentTaskResultPatient createPatientMostRecentTaskResult()
    {
        MostRecentTaskResultPatient mostRecentTaskResultPatient = new MostRecentTaskResultPatient();
        createPatient(mostRecentTaskResultPatient);
        mostRecentTaskResultPatient.setTaskId(TaskId);
        mostRecentTaskResultPatient.setTaskName(TaskName);
        mostRecentTaskResultPatient.setScheduledTaskId(ScheduledTaskId);
        mostRecentTaskResultPatient.setState(TaskState);
        mostRecentTaskResultPatient.setMeasurementData(MeasurementData);
        mostRecentTaskResultPatient.setMeasurementUnits(MeasurementUnits);
        // MeasurementDateTime is kept as a String and passed on unparsed, unlike the Joda date
        // types used in the other models.
        mostRecentTaskResultPatient.setMeasurementDateTime(MeasurementDateTime);
        mostRecentTaskResultPatient.setScheduledTaskRemoved(ScheduledTaskRemoved);
        return mostRecentTaskResultPatient;
    }
}
