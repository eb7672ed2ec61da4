/*
 * Converts the care-plan management enum to and from the capitalised JSON strings "Population",
 * "Personal" and "Patient" for Gson, with JSON null mapping to a Java null in both directions.
 */
package co.dorsania.patientio.sdk.server.adapter;

import co.dorsania.patientio.sdk.model.PatientCarePlanAssociation;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class CarePlanManagementTypeAdapter extends TypeAdapter<PatientCarePlanAssociation.CarePlanManagementType> {

	@Override
	public PatientCarePlanAssociation.CarePlanManagementType read(JsonReader in) throws IOException {
		PatientCarePlanAssociation.CarePlanManagementType carePlanManagementType = null;

		// A JSON null must be consumed with nextNull so the reader moves past it; the method then
		// returns null.
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
		} else {
			String carePlanManagementStr = in.nextString();
			// Matching is exact and case-sensitive. "Patient" and any other text, such as
			// "patient" or "", fall through to PATIENT, so reading never fails on an unknown
			// string.
			if (carePlanManagementStr.equals("Population"))
				carePlanManagementType = PatientCarePlanAssociation.CarePlanManagementType.POPULATION;
			else if (carePlanManagementStr.equals("Personal"))
				carePlanManagementType = PatientCarePlanAssociation.CarePlanManagementType.PERSONAL;
			else carePlanManagementType = PatientCarePlanAssociation.CarePlanManagementType.PATIENT;
		}
		return carePlanManagementType;
	}

	@Override
	public synchronized void write(JsonWriter out, PatientCarePlanAssociation.CarePlanManagementType value) throws IOException {

		if (value == null) {
			out.nullValue();
		} else {
			String s = null;
			if (value == PatientCarePlanAssociation.CarePlanManagementType.POPULATION) {
				s = "Population";
			} else if (value == PatientCarePlanAssociation.CarePlanManagementType.PERSONAL) {
				s = "Personal";
			} else if (value == PatientCarePlanAssociation.CarePlanManagementType.PATIENT) {
				s = "Patient";
			} else {
				// Reached only for a constant outside the three listed; the IOException propagates
				// out of the Gson write.
				throw new IOException("Invalid stopType: " + value.toString());
			}

			out.value(s);
		}
	}
}
