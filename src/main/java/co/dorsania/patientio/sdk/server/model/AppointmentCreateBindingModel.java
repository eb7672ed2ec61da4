/*
 * Request body for creating an appointment, holding only the appointment's date-time and the given
 * sponsor id, both fixed at construction and exposed read-only.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Appointment;

import org.joda.time.LocalDateTime;

public class AppointmentCreateBindingModel {

    private LocalDateTime AppointmentDateTime;
    private String SponsorId;

    /**
     * The appointment must be non-null, and its date-time is read once here.
     */
    public AppointmentCreateBindingModel(Appointment appointment, String sponsorId) {
        this.AppointmentDateTime = appointment.getDateTime();
        this.SponsorId = sponsorId;
    }

    public LocalDateTime getAppointmentDateTime() {
        return AppointmentDateTime;
    }

    public String getSponsorId() {
        return SponsorId;
    }
}
