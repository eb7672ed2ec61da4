/*
 * Request body for rescheduling an appointment: the old and new date-times come from the two
 * appointments given to the constructor, alongside the sponsor id.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Appointment;

import org.joda.time.LocalDateTime;

public class AppointmentUpdateBindingModel {

    private LocalDateTime OldAppointmentDateTime;
    private LocalDateTime NewAppointmentDateTime;
    private String SponsorId;


    /**
     * Both appointments must be non-null, and only their date-times are kept.
     */
    public AppointmentUpdateBindingModel(Appointment fromAppointment, Appointment toAppointment, String sponsorId) {
        this.OldAppointmentDateTime = fromAppointment.getDateTime();
        this.NewAppointmentDateTime = toAppointment.getDateTime();
        this.SponsorId = sponsorId;
    }
}
