package co.dorsania.patientio.sdk.server.model;

import org.joda.time.LocalDate;

/**
 * Request body that activates a patient account found by the sponsor's patient id and the date of
 * birth, with the email address and password the patient chose.
 */
public class ActivatePatientDobSponsorPatientIdBindingModel {
    private String SponsorPatientId;
    private LocalDate DateOfBirth;
    private String EmailAddress;
    private String Password;

    public void setSponsorPatientId(String sponsorPatientId) {
        SponsorPatientId = sponsorPatientId;
    }

    public void setDateOfBirth(LocalDate dateOfBirth) {
        DateOfBirth = dateOfBirth;
    }

    public void setEmailAddress(String emailAddress) {
        EmailAddress = emailAddress;
    }

    public void setPassword(String password) {
        Password = password;
    }
}
