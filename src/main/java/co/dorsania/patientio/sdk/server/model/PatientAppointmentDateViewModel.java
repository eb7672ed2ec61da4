/*
 * Builds an AppointmentDatePatient by letting the inherited createPatient(Patient) fill the common
 * patient fields in place, then adding the appointment date.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.AppointmentDatePatient;

import org.joda.time.LocalDate;

public class PatientAppointmentDateViewModel extends PatientCoreViewModel
{
    private LocalDate AppointmentDate;

    public AppointmentDatePatient createAppointmentDatePatient()
    {
        AppointmentDatePatient appointmentDatePatient = new AppointmentDatePatient();
        createPatient(appointmentDatePatient);
        appointmentDatePatient.setAppointmentDate(AppointmentDate);
        return appointmentDatePatient;
    }
}
