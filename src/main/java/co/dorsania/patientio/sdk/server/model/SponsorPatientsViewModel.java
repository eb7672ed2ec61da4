/*
 * Converts a map of patient view models into a list of SDK users.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SponsorPatientsViewModel {
    private Map<String, PatientViewModel> Patients;

    public List<User> createPatientList() {

        ArrayList<User> patients = new ArrayList<>();

        if (Patients != null) {

            // Map keys are dropped; list order follows the map's key iteration order. A null map
            // gives an empty list, not null.
            for (String key : Patients.keySet()) {
                patients.add(Patients.get(key).createPatient());
            }
        }

        return patients;
    }
}
