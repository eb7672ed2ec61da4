/*
 * Builds the request body for updating a patient from the user's state before and after editing.
 * UserName always names the old account by its email address, and NewUserName is filled only when
 * the email changed, staying null otherwise. The remaining fields come from the edited user, which
 * sends only its first care plan and category.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Sex;
import co.dorsania.patientio.sdk.model.User;

import org.joda.time.LocalDate;

public class PatientUpdateBindingModel {
    private String UserName;
    private String NewUserName;
    private String FirstName;
    private String LastName;
    private String MobilePhone;
    private LocalDate BirthDate;
    private Sex Sex;

    private String TimeZoneId;

    private String CarePlanId;
    private String CategoryId;
    private String OrganizationId;
    private String SponsorId;

    public PatientUpdateBindingModel(User oldPatient, User newPatient) {
        UserName = oldPatient.getEmailAddress();
        // oldPatient must have a non-null email address, because equals is called on it directly;
        // newPatient's address may be null, which counts as a change.
        if(!oldPatient.getEmailAddress().equals(newPatient.getEmailAddress()))
            NewUserName = newPatient.getEmailAddress();
        else
            NewUserName = null;

        FirstName = newPatient.getFirstName();
        LastName = newPatient.getLastName();
        MobilePhone = newPatient.getPhoneNumber();
        BirthDate = newPatient.getBirthDate();
        Sex = newPatient.getSex();
        TimeZoneId = newPatient.getTimeZoneId();
        CarePlanId = newPatient.getFirstCarePlanId();
        CategoryId = newPatient.getFirstCategoryId();

        OrganizationId = newPatient.getOrganizationId();
        // Only the first sponsor is sent. Any other sponsor IDs are dropped, and a patient without
        // one sends none.
        SponsorId = newPatient.getSponsorIds() != null && newPatient.getSponsorIds().size() > 0 ? newPatient.getSponsorIds().get(0) : null;
    }
}
