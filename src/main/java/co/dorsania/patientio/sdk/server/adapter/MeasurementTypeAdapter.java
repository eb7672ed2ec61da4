/*
 * Maps the task measurement type enum to and from PascalCase names such as "NumericWithGoal" and
 * "MultipleChoiceSingle" for Gson. The twelve spellings are the same in read and write, so every
 * listed constant round-trips; JSON null maps to Java null.
 */
package co.dorsania.patientio.sdk.server.adapter;

import co.dorsania.patientio.sdk.model.Task;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class MeasurementTypeAdapter extends TypeAdapter<Task.MeasurementType> {

	@Override
	public Task.MeasurementType read(JsonReader in) throws IOException {
		Task.MeasurementType s = null;
		// Consuming the null token keeps the reader in step with the surrounding object before
		// null is returned.
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
		} else {
			String measurementTypeStr = in.nextString();
			// Matching is exact and case-sensitive, with no fallback. "numeric" or an unlisted
			// name leaves s null, so the field reads as absent rather than failing the whole
			// parse.
			if (measurementTypeStr.equals("Appointment"))
				s = Task.MeasurementType.APPOINTMENT;
			else if (measurementTypeStr.equals("Boolean"))
				s = Task.MeasurementType.BOOLEAN;
			else if (measurementTypeStr.equals("Checklist"))
				s = Task.MeasurementType.CHECKLIST;
			else if (measurementTypeStr.equals("Numeric"))
				s = Task.MeasurementType.NUMERIC;
			else if (measurementTypeStr.equals("NumericWithGoal"))
				s = Task.MeasurementType.NUMERIC_WITH_GOAL;
			else if (measurementTypeStr.equals("MultipleChoiceSingle"))
				s = Task.MeasurementType.MULTIPLE_CHOICE_SINGLE;
			else if (measurementTypeStr.equals("MultipleChoiceMultiple"))
				s = Task.MeasurementType.MULTIPLE_CHOICE_MULTIPLE;
			else if (measurementTypeStr.equals("Signature"))
				s = Task.MeasurementType.SIGNATURE;
			else if (measurementTypeStr.equals("Interval"))
				s = Task.MeasurementType.INTERVAL;
			else if (measurementTypeStr.equals("Photo"))
				s = Task.MeasurementType.PHOTO;
			else if (measurementTypeStr.equals("String"))
				s = Task.MeasurementType.STRING;
			else if (measurementTypeStr.equals("Date"))
				s = Task.MeasurementType.DATE;
		}
		return s;
	}

	@Override
	public synchronized void write(JsonWriter out, Task.MeasurementType value) throws IOException {

		if (value == null) {
			out.nullValue();
		} else {
			String s = null;
			if (value == Task.MeasurementType.APPOINTMENT) {
				s = "Appointment";
			} else if (value == Task.MeasurementType.BOOLEAN) {
				s = "Boolean";
			} else if (value == Task.MeasurementType.CHECKLIST) {
				s = "Checklist";
			} else if (value == Task.MeasurementType.NUMERIC) {
				s = "Numeric";
			} else if (value == Task.MeasurementType.NUMERIC_WITH_GOAL) {
				s = "NumericWithGoal";
			} else if (value == Task.MeasurementType.MULTIPLE_CHOICE_SINGLE) {
				s = "MultipleChoiceSingle";
			} else if (value == Task.MeasurementType.MULTIPLE_CHOICE_MULTIPLE) {
				s = "MultipleChoiceMultiple";
			} else if (value == Task.MeasurementType.SIGNATURE) {
				s = "Signature";
			} else if (value == Task.MeasurementType.INTERVAL) {
				s = "Interval";
			} else if (value == Task.MeasurementType.PHOTO) {
				s = "Photo";
			} else if (value == Task.MeasurementType.STRING) {
				s = "String";
			} else if (value == Task.MeasurementType.DATE) {
				s = "Date";
			} else {
				// Writing, unlike reading, is strict: a constant with no spelling above throws
				// IOException. A new constant therefore needs both a branch here and a matching
				// branch in read.
				throw new IOException("Invalid task measurement type: " + value.toString());
			}

			out.value(s);
		}
	}
}
