/*
 * Builds MessagingParty values from an organization, a user, or a bare id and type. It sets the
 * display name on each, and also the photo for users.
 */
package co.dorsania.patientio.util;

import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.Organization;
import co.dorsania.patientio.sdk.model.User;

public class MessagingPartyUtils {

    public static MessagingParty getMessagingPartyForOrganization(Organization organization) {
        MessagingParty messagingParty = new MessagingParty(MessagingParty.PartyType.ORGANIZATION, organization.getOrganizationId());
        messagingParty.setOrganizationName(organization.getName());
        return messagingParty;
    }

    public static MessagingParty getMessagingPartyForUser(User user) {
        // Users with a patient-like role become PATIENT parties, and all other users become USER
        // parties.
        MessagingParty messagingParty = new MessagingParty(user.hasPatientLikeRole() ?
                MessagingParty.PartyType.PATIENT : MessagingParty.PartyType.USER, user.getUserId());
        messagingParty.setHumanName(user.getFirstName(), user.getLastName());
        messagingParty.setPhoto(user.getPhoto());
        return messagingParty;
    }

    /**
     * Builds a party from only an id and type. ORGANIZATION gets the name "UNKNOWN", and every
     * other type gets first name "UN" and last name "KNOWN".
     */
    public static MessagingParty getMessagingParty(String id, MessagingParty.PartyType type) {
        MessagingParty messagingParty = new MessagingParty(type, id);

        if (type == MessagingParty.PartyType.ORGANIZATION) {
            messagingParty.setOrganizationName("UNKNOWN");
        } else {
            messagingParty.setHumanName("UN", "KNOWN");
        }
        return messagingParty;
    }

}
