/*
 * Read-only invitation record from the server: the code, its email address and its sponsor id,
 * each exposed by a getter.
 */
package co.dorsania.patientio.sdk.server.model;

public class InvitationCodeViewModel {
    private String InvitationCode;
    private String EmailAddress;
    private String SponsorId;

    public String getInvitationCode() { return InvitationCode; }

    public String getEmailAddress() { return EmailAddress; }

    public String getSponsorId() { return SponsorId; }
}
