package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Task;

import org.joda.time.LocalDateTime;

/**
 * Read-only copy of a measurement as the server returns it; fields are filled by deserialization,
 * and subclasses in the package can read them.
 */
public class MeasurementViewModel
{
	/**
	 * Id - Identifier of the Measurement.
	 */
	protected String Id;
	/**
	 * TaskId - Identifier of the Task being measured.
	 */
	protected String TaskId;
	/**
	 * MeasurementDateTime - DateTime when the measurement was taken.
	 */
	protected LocalDateTime MeasurementDateTime;
	/**
	 * MeasurementData - Data for the measurement taken.
	 */
	protected String MeasurementData;
	/**
	 * Source - Source of the measurement.
	 */
	protected String Source;
	/**
	 * State of the Task
	 */
	protected Task.State State;
	/**
	 * Notes - Notes about the measurement.
	 */
	protected String Notes;
}
