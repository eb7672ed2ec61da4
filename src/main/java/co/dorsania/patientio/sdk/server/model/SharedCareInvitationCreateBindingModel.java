package co.dorsania.patientio.sdk.server.model;

/**
 * Request body for an invitation to share this patient's care with another person.
 */
public class SharedCareInvitationCreateBindingModel {
    private String EmailAddress;
    private String FirstName;
    private String LastName;
    private Relationship Relationship;
    private PatientPermissions Permission;

    public String getEmailAddress() {
        return EmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        EmailAddress = emailAddress;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public void setRelationship(Relationship relationship) {
        Relationship = relationship;
    }

    public void setPermission(PatientPermissions permission) {
        Permission = permission;
    }
}
