/*
 * Converts a care-team member from the server into the SDK CareTeamMember, copying profile and
 * contact fields and turning the nested photo record into a Photo.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.CareTeamMember;

public class CareTeamMemberViewModel {
    private String Id;
    private String Uri;
    private String Biography;
    private String FirstName;
    private String LastName;
    private String HomePhone;
    private ImageReadModel UserPhoto;

    public CareTeamMember createCareTeamMember() {
        CareTeamMember careTeamMember = new CareTeamMember();

        careTeamMember.setId(Id);
        careTeamMember.setBiography(Biography);
        careTeamMember.setFirstName(FirstName);
        careTeamMember.setLastName(LastName);
        careTeamMember.setHomePhone(HomePhone);

        // Without a photo record, the member's photo stays unset instead of being built from empty
        // data.
        if (UserPhoto != null) {
            careTeamMember.setPhoto(UserPhoto.createPhoto());
        }
        careTeamMember.setUri(Uri);

        return careTeamMember;
    }
}
