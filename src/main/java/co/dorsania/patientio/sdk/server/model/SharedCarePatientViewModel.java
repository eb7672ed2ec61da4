/*
 * Carries one shared-care patient's ID, names, photo, relationship and permission, and builds the
 * SDK's SharedCarePatient from them. The photo is left out of that build and is only reachable
 * through getPatientPhoto, which converts the stored image on demand.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Photo;
import co.dorsania.patientio.sdk.model.SharedCarePatient;

public class SharedCarePatientViewModel {
    private String Id;
    private String FirstName;
    private String LastName;
    private ImageReadModel PatientPhoto;
    private Relationship Relationship;
    private PatientPermissions Permission;

    public String getId() {
        return Id;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    /**
     * Converts the stored image on each call rather than caching it; returns null when no image is
     * held.
     */
    public Photo getPatientPhoto() {
        return PatientPhoto != null ? PatientPhoto.createPhoto() : null;
    }

    public Relationship getRelationship() {
        return Relationship;
    }

    public PatientPermissions getPermission() {
        return Permission;
    }

    /**
     * Always returns a new object, never null. The photo is not copied, so callers needing it set
     * it separately, as SharedCareInvitationViewModel does.
     */
    public SharedCarePatient createSharedCarePatient() {
        SharedCarePatient member = new SharedCarePatient();
        member.setPatientId(Id);
        member.setFirstName(FirstName);
        member.setLastName(LastName);
        member.setRelationship(Relationship);
        member.setPermission(Permission);

        return member;

    }
}
