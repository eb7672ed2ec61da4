/*
 * Carries the server's unread-conversation totals into a SponsorConversationMetaData: the overall
 * unread count, how many organizations have unread conversations, and a map of unread counts per
 * organization.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.SponsorConversationMetaData;

import java.util.Map;

public class ConversationMetaData {
    private int UnreadConversationsCount;
    private int OrganizationsWithUnreadConversationsCount;
    /**
     * Handed over as the same map instance; the two counts are ints, so they read 0 when never
     * set.
     */
    private Map<String, Integer> OrganizationUnreadCounts;

    public SponsorConversationMetaData createSponsorConversationMetaData() {
        SponsorConversationMetaData sponsorConversationMetaData = new SponsorConversationMetaData();

        sponsorConversationMetaData.setUnreadConversationsCount(UnreadConversationsCount);
        sponsorConversationMetaData.setOrganizationsWithUnreadConversationsCount(OrganizationsWithUnreadConversationsCount);
        sponsorConversationMetaData.setOrganizationUnreadCounts(OrganizationUnreadCounts);

        return sponsorConversationMetaData;
    }
}
