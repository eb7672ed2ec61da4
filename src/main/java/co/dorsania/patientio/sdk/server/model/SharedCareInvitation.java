/*
 * Holds a shared-care invitation's details behind read-only getters, with no conversion to an SDK
 * model. Nothing in this class assigns the fields.
 */
package co.dorsania.patientio.sdk.server.model;

import org.joda.time.LocalDate;

public class SharedCareInvitation {
    /**
     * Joda LocalDate keeps only a calendar date, with no time of day or zone, unlike the
     * LocalDateTime values in SharedCareInvitationViewModel.
     */
    private LocalDate AcceptedTime;
    /**
     * Accepted and IsExistingPatient are boxed and may be null, so unboxing a getter result into a
     * boolean would throw NullPointerException.
     */
    private Boolean Accepted;
    private String EmailAddress;
    private String FirstName;
    private String LastName;
    /**
     * Only the inviting patient's ID is kept here, not a nested patient model.
     */
    private String InvitingPatientId;
    private String InvitationCode;
    private Boolean IsExistingPatient;
    private String EmailAddressAcceptedWith;
    private String ReceivingPatientId;
    private Relationship Relationship;
    private LocalDate SentTime;

    public Boolean getAccepted() {
        return Accepted;
    }

    public LocalDate getAcceptedTime() {
        return AcceptedTime;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public String getEmailAddressAcceptedWith() {
        return EmailAddressAcceptedWith;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getInvitingPatientId() {
        return InvitingPatientId;
    }

    public String getInvitationCode() {
        return InvitationCode;
    }

    public Boolean getIsExistingPatient() {
        return IsExistingPatient;
    }

    public String getReceivingPatientId() {
        return ReceivingPatientId;
    }

    public Relationship getRelationship() {
        return Relationship;
    }

    public LocalDate getSentTime() {
        return SentTime;
    }
}
