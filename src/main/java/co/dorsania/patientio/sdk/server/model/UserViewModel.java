/*
 * Holds a user as read from the server and turns it into the app's User through createPatient.
 * Plain values are copied straight across, while the photo, address and settings are converted by
 * their own model classes.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Sex;
import co.dorsania.patientio.sdk.model.User;

import java.util.List;

import org.joda.time.LocalDate;

public class UserViewModel {
    private String Id;
    private String SponsorUserId;
    private String EmailAddress;
    private String FirstName;
    private String LastName;
    private String MobilePhone;
    private LocalDate BirthDate;
    private Sex Sex;
    private Address UserAddress;
    private ImageReadModel UserPhoto;
    private String TimeZoneId;
    private List<String> Sponsors;
    private List<String> Organizations;
    private UserServerSettings Settings;

    /**
     * Nested models are converted only when present. A missing Sponsors list leaves whatever
     * sponsor ids a new User starts with, whereas Organizations is passed on even when null.
     */
    public User createPatient() {
        User user = new User();
        user.setUserId(Id);
        user.setSponsorUserId(SponsorUserId);
        user.setEmailAddress(EmailAddress);
        user.setFirstName(FirstName);
        user.setLastName(LastName);
        user.setPhoneNumber(MobilePhone);
        user.setBirthDate(BirthDate);
        user.setSex(Sex);
        user.setTimeZoneId(TimeZoneId);
        user.setUserOrganizationIds(Organizations);
        if (UserPhoto != null) {
            user.setPhoto(UserPhoto.createPhoto());
        }
        if (UserAddress != null) {
            user.setAddress(UserAddress.createLocation());
        }
        if(Sponsors != null) {
            user.setSponsorIds(Sponsors);
        }
        if (Settings != null) {
            user.setUserSettings(Settings.createUserSettings());
        }

        return user;
    }
}
