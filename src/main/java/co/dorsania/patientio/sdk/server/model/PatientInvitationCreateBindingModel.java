/*
 * Carries the fields for a patient invitation request. The text getters turn null into an empty
 * string, and the list setters strip null ids before storing the list. The time zone is fixed to
 * the device default when the model is built and has no accessor.
 */
package co.dorsania.patientio.sdk.server.model;

import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class PatientInvitationCreateBindingModel
{
    private String            EmailAddress;
    private String            FirstName;
    private String            LastName;
    private String            MobilePhone;
    private String            OrganizationId;
    private List<String>      CategoryIds;
    private List<String>      CarePlanIds;
    private String            TimeZoneId;

    public PatientInvitationCreateBindingModel()
    {
        // Stores the default zone's ID at the moment of construction, such as "Europe/Paris"; a
        // later change to the device zone does not reach this model.
        this.TimeZoneId = TimeZone.getDefault().getID();
    }

    public String getEmailAddress()
    {
        // Null is returned as "" so callers can read the value without a null check; the stored
        // field itself stays null.
        return EmailAddress == null ? "" : EmailAddress;
    }

    public void setEmailAddress(String emailAddress)
    {
        EmailAddress = emailAddress;
    }

    public String getFirstName()
    {
        return FirstName == null ? "" : FirstName;
    }

    public void setFirstName(String firstName)
    {
        FirstName = firstName;
    }

    public String getLastName()
    {
        return LastName == null ? "" : LastName;
    }

    public void setLastName(String lastName)
    {
        LastName = lastName;
    }

    public String getMobilePhone()
    {
        return MobilePhone == null ? "" : MobilePhone;
    }

    public void setMobilePhone(String mobilePhone)
    {
        MobilePhone = mobilePhone;
    }

    public String getOrganizationId()
    {
        return OrganizationId == null ? "" : OrganizationId;
    }

    public void setOrganizationId(String organizationId)
    {
        OrganizationId = organizationId;
    }

    public List<String> getCategoryIds()
    {
        return CategoryIds;
    }

    public void setCategoryIds(List<String> categoryIds)
    {
        if (categoryIds != null)
        {
            // removeAll changes the caller's list in place, so ["a", null, "b"] becomes ["a",
            // "b"], and that same list object is then stored.
            categoryIds.removeAll(Collections.singleton(null));
        }
        CategoryIds = categoryIds;
    }

    public List<String> getCarePlanIds()
    {
        return CarePlanIds;
    }

    public void setCarePlanIds(List<String> carePlanIds)
    {
        if (carePlanIds != null)
        {
            // Same in-place null stripping as for the category ids.
            carePlanIds.removeAll(Collections.singleton(null));
        }
        CarePlanIds = carePlanIds;
    }

}
