package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Task;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Model to be used in Task measurement POST requests.
 * <p>
 */
public class MeasurementBindingModel
{
	/**
	 * TaskId - Identifier of the Task being measured.
	 */
	private String TaskId;
	/**
	 * MeasurementDateTime - DateTime when the measurement was taken.
	 */
	private LocalDateTime MeasurementDateTime;
	/**
	 * MeasurementData - Data for the measurement taken.
	 */
	private String MeasurementData;
	/**
	 * Source - Source of the measurement.
	 */
	private String Source;
	/**
	 * State of the Task
	 */
	private Task.State State;
	/**
	 * Notes - Notes about the measurement.
	 */
	private String Notes;
    /**
     * DayOfCare - measurement DateTime in Care Day format.
     */
    private LocalDate DayOfCare;

	/**
	 * Snapshots the task's id, data, state and notes when it is built, so later edits to the task
	 * are not sent. The measurement time is the device's local clock at construction, not when the
	 * task was completed.
	 */
	public MeasurementBindingModel(Task task, LocalDate dayOfCare)
	{
		this.TaskId      = task.getTaskId();
        // Local time with no zone: the value carries no offset, so the receiver reads it as
        // wall-clock time.
        this.MeasurementDateTime = LocalDateTime.now();
		this.MeasurementData     = task.getData();
		// Fixed source tag for every measurement this SDK posts.
		this.Source      = "PatientIO|Android";
		this.State       = task.getState();
		this.Notes       = task.getNotes();
        this.DayOfCare   = dayOfCare;
	}
}
