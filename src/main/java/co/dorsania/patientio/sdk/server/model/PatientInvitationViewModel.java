/*
 * Converts a patient invitation record into the SDK PatientInvitation, copying every field one to
 * one except the three instants, which become wall-clock times in the device's default time zone.
 * Accepted and Sent are primitive booleans, so an unset value reads as false rather than null.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.PatientInvitation;
import co.dorsania.patientio.sdk.model.Sex;

import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class PatientInvitationViewModel
{
    private boolean  Accepted;
    private Instant   AcceptedTime;
    private String            DistributorId;
    private String            EmailAddress;
    private String            FirstName;
    private String            InvitationCode;
    private String            LastName;
    private String            MobilePhone;
    private String            OrganizationId;
    private String            OrganizationName;
    private String            SponsorId;
    private String            SponsorPatientId;
    private LocalDate BirthDate;
    private Sex Sex;
    /**
     * CategoryId and CarePlanId sit alongside their list forms and each is copied separately;
     * nothing here keeps a single id and its list in agreement.
     */
    private String            CategoryId;
    private List<String>      CategoryIds;
    private String            CreatedByUserId;
    private String            CreatedByUserName;
    private Instant CreatedDateTime;
    private String            CarePlanId;
    private List<String>      CarePlanIds;
    private String            CreatedPatientId;
    private String            Address1;
    private String            Address2;
    private String            City;
    /**
     * State is a plain String copied as is, not an enum value.
     */
    private String            State;
    private String            PostalCode;
    private boolean  Sent;
    private Instant SentTime;
    private String TimeZoneId;
    private String UserName;

    public PatientInvitation createPatientInvitation()
    {
        PatientInvitation patientInvitation = new PatientInvitation();
        patientInvitation.setAccepted(Accepted);
        // A null instant stays null; otherwise it is shown in the default zone, so 12:00 UTC
        // becomes 14:00 on a device set to UTC+2.
        patientInvitation.setAcceptedTime(AcceptedTime == null ? null : new LocalDateTime(AcceptedTime, DateTimeZone.getDefault()));
        patientInvitation.setAddress1(Address1);
        patientInvitation.setAddress2(Address2);
        patientInvitation.setBirthDate(BirthDate);
        patientInvitation.setCarePlanId(CarePlanId);
        patientInvitation.setCarePlanIds(CarePlanIds);
        patientInvitation.setCategoryId(CategoryId);
        patientInvitation.setCategoryIds(CategoryIds);
        patientInvitation.setCity(City);
        patientInvitation.setCreatedByUserId(CreatedByUserId);
        patientInvitation.setCreatedByUserName(CreatedByUserName);
        // Unlike the accepted and sent times, CreatedDateTime has no null check and is handed to
        // the LocalDateTime constructor as is.
        patientInvitation.setCreatedDateTime(new LocalDateTime(CreatedDateTime, DateTimeZone.getDefault()));
        patientInvitation.setCreatedPatientId(CreatedPatientId);
        patientInvitation.setDistributorId(DistributorId);
        patientInvitation.setEmailAddress(EmailAddress);
        patientInvitation.setFirstName(FirstName);
        patientInvitation.setInvitationCode(InvitationCode);
        patientInvitation.setLastName(LastName);
        patientInvitation.setMobilePhone(MobilePhone);
        patientInvitation.setOrganizationId(OrganizationId);
        patientInvitation.setOrganizationName(OrganizationName);
        patientInvitation.setPostalCode(PostalCode);
        patientInvitation.setSent(Sent);
        // Same null-preserving conversion as AcceptedTime.
        patientInvitation.setSentTime(SentTime == null ? null : new LocalDateTime(SentTime, DateTimeZone.getDefault()));
        patientInvitation.setSex(Sex);
        patientInvitation.setSponsorId(SponsorId);
        patientInvitation.setSponsorPatientId(SponsorPatientId);
        patientInvitation.setState(State);
        patientInvitation.setTimeZoneId(TimeZoneId);
        patientInvitation.setUserName(UserName);
        return patientInvitation;
    }
}
