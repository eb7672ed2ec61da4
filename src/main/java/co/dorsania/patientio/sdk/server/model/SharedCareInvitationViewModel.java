/*
 * Holds a received shared-care invitation and converts it into the SDK's
 * PendingSharedCareInvitation. The display title and photo both come from the nested inviting
 * patient: getTitle builds a SharedCarePatient from it to read the full name, and its photo is
 * converted through SharedCarePatientViewModel. Nothing in this class assigns the fields.
 */
package co.dorsania.patientio.sdk.server.model;

import android.text.TextUtils;

import co.dorsania.patientio.sdk.model.PendingSharedCareInvitation;
import co.dorsania.patientio.sdk.model.SharedCarePatient;

import org.joda.time.LocalDateTime;

public class SharedCareInvitationViewModel {
    private LocalDateTime AcceptedTime;
    private Boolean Accepted;
    private String EmailAddress;
    private String FirstName;
    private String LastName;
    private SharedCarePatientViewModel InvitingPatient;
    private String InvitationCode;
    private Boolean IsExistingPatient;
    private String EmailAddressAcceptedWith;
    private String ReceivingPatientId;
    private Relationship Relationship;
    private LocalDateTime SentTime;
    /**
     * Returned by getBranding only; createPendingSharedCareInvitation does not use it.
     */
    private Branding branding;

    public Boolean getAccepted() {
        return Accepted;
    }

    public LocalDateTime getAcceptedTime() {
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

    public SharedCarePatientViewModel getInvitingPatient() {
        return InvitingPatient;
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

    public LocalDateTime getSentTime() {
        return SentTime;
    }

    public Branding getBranding() { return branding; }

    /**
     * Returns null when there is no inviting patient or when the built patient's full name is null
     * or empty, since TextUtils.isEmpty is true for both.
     */
    private String getTitle() {
        if(InvitingPatient != null) {
            SharedCarePatient member = InvitingPatient.createSharedCarePatient();

            if (member != null && !TextUtils.isEmpty(member.getFullName()))
                return member.getFullName();
        }
        return null;
    }

    public PendingSharedCareInvitation createPendingSharedCareInvitation() {
        // Passes false as the first constructor argument, where SentSharedCareInvitation passes
        // true.
        PendingSharedCareInvitation invitation = new PendingSharedCareInvitation(false, Accepted);
        invitation.setReceivingPatientId(ReceivingPatientId);
        invitation.setInvitationCode(InvitationCode);
        // May set a null title, per getTitle.
        invitation.setDisplayTitle(getTitle());

        // getPatientPhoto runs ImageReadModel.createPhoto on every call, so a present photo is
        // converted twice here; when there is no photo, setPhoto is never called.
        if(InvitingPatient != null && InvitingPatient.getPatientPhoto() != null)
            invitation.setPhoto(InvitingPatient.getPatientPhoto());

        return invitation;
    }


}
