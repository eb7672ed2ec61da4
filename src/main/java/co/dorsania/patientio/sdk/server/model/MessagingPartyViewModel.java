/*
 * Builds an SDK MessagingParty from a party record, picking its type from the ActorType text, then
 * filling either an organization name or a person's first and last name, and adding a photo only
 * when one is present.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.MessagingParty;

public class MessagingPartyViewModel
{
    private String          Id;
    private String          ActorType;        // Organization, Patient or User.
    private String          OrganizationName;
    private String          FirstName;
    private String          LastName;
    private ImageReadModel  Photo;

    public MessagingParty createMessagingParty()
    {

        // ORGANIZATION is the fallback: a null ActorType, or any text other than the three matched
        // below, such as "Device", leaves this value in place; the matches ignore case, so
        // "Patient" and "PATIENT" both give PATIENT.
        MessagingParty.PartyType partyType = MessagingParty.PartyType.ORGANIZATION;

        if (ActorType != null)
        {
            if (ActorType.toLowerCase().equals("organization"))
            {
                partyType = MessagingParty.PartyType.ORGANIZATION;
            }
            else if (ActorType.toLowerCase().equals("patient"))
            {
                partyType = MessagingParty.PartyType.PATIENT;
            }
            else if (ActorType.toLowerCase().equals("user"))
            {
                partyType = MessagingParty.PartyType.USER;
            }
        }

        MessagingParty party = new MessagingParty(partyType, this.Id);

        // Organizations get only OrganizationName, while patients and users get only FirstName and
        // LastName; the other name fields are ignored.
        if (partyType == MessagingParty.PartyType.ORGANIZATION)
        {
            party.setOrganizationName(OrganizationName);
        }
        else
        {
            party.setHumanName(FirstName, LastName);
        }

        if (Photo != null)
        {
            party.setPhoto(Photo.createPhoto());
        }

        return party;
    }
}
