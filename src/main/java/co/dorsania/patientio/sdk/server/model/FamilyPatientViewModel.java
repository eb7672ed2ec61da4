/*
 * Holds a family-member invitation record from the server: the names, the inviting and receiving
 * patient ids, the invitation code, the sent date, the relationship and the existing-patient flag.
 */
package co.dorsania.patientio.sdk.server.model;

import org.joda.time.LocalDate;

public class FamilyPatientViewModel {
    private String Id;
    private String FirstName;
    private String LastName;
    private String InvitingPatientId;
    private String ReceivingPatientId;
    private String InvitationCode;
    private LocalDate SentTime;
    private Relationship Relationship;
    private Boolean IsExistingPatient;
}
