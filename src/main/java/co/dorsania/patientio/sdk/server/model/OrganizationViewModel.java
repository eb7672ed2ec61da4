/*
 * Converts an organization record into the SDK Organization. Id, name and description are copied
 * unconditionally, while each optional part is set only when its source is non-null, so absent
 * parts keep the new Organization's own defaults. Nested records convert themselves through their
 * own create methods.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Organization;

import java.util.ArrayList;
import java.util.Map;

public class OrganizationViewModel
{
	private Branding                         Branding;
	private String                           Description;
	private String                           Id;
	private String                           Name;
    private String                           Uri;
    private ImageReadModel                   OrganizationPhoto;
    private DigitalContactInformation        Contact;
	private Map<String, TelephoneNumber>     TelephoneNumbers;
    private Address                          BusinessAddress;
    private OrganizationSettingsViewModel    Settings;

	public Organization createOrganization()
	{
		Organization organization = new Organization();
		organization.setOrganizationId(Id);
		organization.setName(Name);
		organization.setDescription(Description);

        if (Contact != null)
        {
            organization.setWebsiteURL(Contact.getWebsiteUrl());
            organization.setEmailAddress(Contact.getEmailAddress());
            organization.setTwitterUserName(Contact.getTwitter());
        }

        // Only the entry keyed exactly "Business" is used: other numbers in the map are dropped,
        // and a map without that key leaves the phone unset.
        if (TelephoneNumbers != null
            && TelephoneNumbers.containsKey("Business"))
        {
            TelephoneNumber number = TelephoneNumbers.get("Business");
            organization.setPhoneNumber(number.createTelephoneNumberString());
        }

        if (BusinessAddress != null)
        {
            organization.setLocation(BusinessAddress.createLocation());
        }

		if (Branding != null)
		{
			organization.setBranding(Branding.createBranding());
		}

        if (Settings != null)
        {
            organization.setOrganizationSettings(Settings.createOrganizationSettings());
        }

        // The photo list is created on demand, then the single organization photo is appended to
        // whatever list the new Organization already holds.
        if (OrganizationPhoto != null)
        {
            if (organization.getPhotos() == null)
            {
                organization.setPhotos(new ArrayList<>());
            }
            organization.getPhotos().add(OrganizationPhoto.createPhoto());
        }

        // Uri is set only when non-null, keeping whatever value the Organization starts with.
        if (Uri != null)
        {
            organization.setUri(Uri);
        }
		return organization;
	}

	public String getId()
	{
		return Id;
	}

}
