/*
 * Carries an invitation code with an email address and patient ID, read only through getters;
 * nothing here assigns them.
 */
package co.dorsania.patientio.sdk.server.model;

public class SharedCareInvitationCodeViewModel {
    private String InvitationCode;
    private String EmailAddress;
    private String PatientId;

    public String getInvitationCode() {
        return InvitationCode;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public String getPatientId() {
        return PatientId;
    }
}
