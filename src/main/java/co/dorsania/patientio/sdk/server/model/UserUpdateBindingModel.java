/*
 * Builds the request body for updating a user from the stored user and the edited one. UserName
 * always carries the old email address. NewUserName is set only when the address changed, so an
 * unchanged email leaves it null.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Sex;
import co.dorsania.patientio.sdk.model.User;

import org.joda.time.LocalDate;

public class UserUpdateBindingModel {

    @SuppressWarnings("unused")
    private String UserName;

    @SuppressWarnings("unused")
    private String NewUserName;

    @SuppressWarnings("unused")
    private String FirstName;

    @SuppressWarnings("unused")
    private String LastName;

    @SuppressWarnings("unused")
    private String MobilePhone;

    @SuppressWarnings("unused")
    private LocalDate BirthDate;

    @SuppressWarnings("unused")
    private Sex Sex;

    @SuppressWarnings("unused")
    private String SponsorId;

    @SuppressWarnings("unused")
    private String TimeZoneId;

    public UserUpdateBindingModel(User oldUser, User newUser) {
        UserName = oldUser.getEmailAddress();
        // equals is called on the old address, so oldUser must have a non-null email. A null new
        // address counts as a change and still leaves NewUserName null.
        if(!oldUser.getEmailAddress().equals(newUser.getEmailAddress())) {
            NewUserName = newUser.getEmailAddress();
        }
        FirstName = newUser.getFirstName();
        LastName = newUser.getLastName();
        MobilePhone = newUser.getPhoneNumber();
        BirthDate = newUser.getBirthDate();
        Sex = newUser.getSex();
        // Only the first sponsor id is sent, so newUser needs at least one.
        SponsorId = newUser.getSponsorIds().get(0);
        TimeZoneId = newUser.getTimeZoneId();
    }
}
