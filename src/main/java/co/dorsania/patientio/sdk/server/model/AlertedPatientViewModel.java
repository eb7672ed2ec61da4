/*
 * Builds an AlertedPatient from server data: the inherited createPatient fills the shared patient
 * fields first, then the alert count and alert time are added on top.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.AlertedPatient;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.LocalDateTime;

public class AlertedPatientViewModel extends PatientCoreViewModel {

    private Instant AlertedTime;
    private Integer AlertCount;

    public AlertedPatient createAlertedPatient() {
        AlertedPatient alertedPatient = new AlertedPatient();
        createPatient(alertedPatient);

        alertedPatient.setAlertCount(AlertCount);
        // The alert instant becomes local wall-clock time in the device's default zone; for
        // example, 14:00 UTC becomes 09:00 in a zone at UTC-5.
        alertedPatient.setAlertedTime(new LocalDateTime(AlertedTime, DateTimeZone.getDefault()));

        return alertedPatient;
    }
}
