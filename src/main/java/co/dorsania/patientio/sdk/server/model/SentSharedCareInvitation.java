/*
 * Holds the details of a sent shared-care invitation behind read-only getters and turns them into
 * the SDK's PendingSharedCareInvitation. Nothing in this class assigns its fields, so each getter
 * returns whatever value was placed there from outside, or null.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.PendingSharedCareInvitation;

import org.joda.time.Instant;

public class SentSharedCareInvitation {
    private Instant AcceptedInstant;
    /**
     * Boxed Boolean, so it can be null; it goes unchanged as the second constructor argument of
     * the pending invitation.
     */
    private Boolean Accepted;
    private String EmailAddress;
    private String FirstName;
    private String LastName;
    private String InvitationCode;
    private String EmailAddressAcceptedWith;
    private String ReceivingPatientId;
    private Relationship Relationship;
    private PatientPermissions Permission;

    public Instant getAcceptedInstant() {
        return AcceptedInstant;
    }

    public Boolean getAccepted() {
        return Accepted;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getInvitationCode() {
        return InvitationCode;
    }

    public String getEmailAddressAcceptedWith() {
        return EmailAddressAcceptedWith;
    }

    public String getReceivingPatientId() {
        return ReceivingPatientId;
    }

    public Relationship getRelationship() {
        return Relationship;
    }

    public PatientPermissions getPermission() {
        return Permission;
    }

    /**
     * Passes true as the first constructor argument, where SharedCareInvitationViewModel passes
     * false. Only the receiving patient ID, code, acceptance flag and a name title are carried
     * over; email addresses, relationship, permission and the accepted instant are dropped.
     */
    public PendingSharedCareInvitation createPendingSharedCareInvitation() {
        PendingSharedCareInvitation invitation = new PendingSharedCareInvitation(true, Accepted);
        invitation.setReceivingPatientId(ReceivingPatientId);
        invitation.setInvitationCode(InvitationCode);
        // String.format writes a null name part as the text "null", so FirstName "Ann" with
        // LastName null gives "Ann null".
        invitation.setDisplayTitle(String.format("%s %s", FirstName, LastName));

        return invitation;
    }
}
