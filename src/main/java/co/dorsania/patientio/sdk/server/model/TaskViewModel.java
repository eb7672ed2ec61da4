/*
 * Converts a received task definition into the SDK Task by copying each field to its matching
 * setter.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Task;

import java.util.List;

public class TaskViewModel {

    @SuppressWarnings("unused")
    private double GoalNumber;
    @SuppressWarnings("unused")
    private String Id;
    @SuppressWarnings("unused")
    private boolean PatientAssignable;
    @SuppressWarnings("unused")
    private Task.MeasurementType MeasurementType;
    @SuppressWarnings("unused")
    private Task.MeasurementUnit MeasurementUnits;
    @SuppressWarnings("unused")
    private List<String> MeasurementDomain;
    @SuppressWarnings("unused")
    private String Name;
    @SuppressWarnings("unused")
    private List<String> Tags;
    @SuppressWarnings("unused")
    private String TaskContentUri;


    /**
     * Builds a fresh Task on each call. MeasurementDomain becomes the task's choices, and
     * TaskContentUri becomes its content URL.
     */
    public Task createTask(){
        Task task = new Task();
        task.setTaskId(Id);
        task.setGoalNumber(GoalNumber);
        task.setPatientAssignable(PatientAssignable);
        task.setMeasurementType(MeasurementType);
        task.setMeasurementUnit(MeasurementUnits);
        task.setChoices(MeasurementDomain);
        task.setName(Name);
        task.setTags(Tags);
        task.setTaskContentURL(TaskContentUri);
        // Every task built here is marked as included in trends, whatever the incoming data holds.
        task.setIncludedInTrends(true);
        return task;
    }
}
