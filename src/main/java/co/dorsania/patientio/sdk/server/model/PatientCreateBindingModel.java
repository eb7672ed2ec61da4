/*
 * Gathers the fields for a patient creation request from a User, an optional first appointment, an
 * auth code and a password. All values are copied once in the constructor and there are no
 * accessors.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Appointment;
import co.dorsania.patientio.sdk.model.Sex;
import co.dorsania.patientio.sdk.model.User;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Model to be used in Patient POST requests.
 * <p/>
 */
public class PatientCreateBindingModel
{
    private String    UserName;
    private String    FirstName;
    private String    LastName;
    private String    AuthCode;
    private String    Password;
    private String    MobilePhone;
    private LocalDate BirthDate;
    private Sex       Sex;
    private String    TimeZoneId;
    private LocalDateTime  AppointmentDateTime;
    private String    CarePlanId;
    private String    CategoryId;
    private String    OrganizationId;
    private String    SponsorId;
    private String    SponsorPatientId;


    public PatientCreateBindingModel(User patient, Appointment initialAppointment, String authCode, String password)
    {
        // The email address doubles as the user name.
        UserName            = patient.getEmailAddress();
        FirstName           = patient.getFirstName();
        LastName            = patient.getLastName();
        AuthCode            = authCode;
        Password            = password;
        MobilePhone         = patient.getPhoneNumber();
        BirthDate           = patient.getBirthDate();
        Sex                 = patient.getSex();
        TimeZoneId          = patient.getTimeZoneId();

        // Without an initial appointment, AppointmentDateTime stays null.
        if (initialAppointment != null)
        {
            AppointmentDateTime = initialAppointment.getDateTime();
        }
        // Only the first care plan and first category are sent, as the User getters return them.
        CarePlanId          = patient.getFirstCarePlanId();
        CategoryId          = patient.getFirstCategoryId();
        OrganizationId      = patient.getOrganizationId();
        // Only the first sponsor id is sent; the sponsor list must be non-null and non-empty, or
        // this line throws.
        SponsorId           = patient.getSponsorIds().get(0);
        SponsorPatientId    = patient.getSponsorUserId();
    }
}
