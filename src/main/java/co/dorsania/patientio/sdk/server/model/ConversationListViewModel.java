/*
 * Converts a page of conversation summaries from the server into a ConversationCollection. Counts
 * are copied with a missing value read as zero, and the party list becomes one map keyed by id.
 * Each summary that has a last message becomes a Conversation, which takes its default message,
 * unread flag, tags and message count from that summary. Every conversation built here shares the
 * one party map.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Conversation;
import co.dorsania.patientio.sdk.model.ConversationCollection;
import co.dorsania.patientio.sdk.model.Message;
import co.dorsania.patientio.sdk.model.MessagingParty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ConversationListViewModel {

    private Integer CountOfTotalConversations;
    private Integer CountOfUnreadConversations;
    private Integer CountOfPreviousConversations;
    private Integer CountOfNextConversations;
    private List<MessagingPartyViewModel> Parties;
    private List<ConversationSummaryViewModel> Conversations;

    public ConversationCollection generateConversationCollection() {

        ConversationCollection conversationCollection = new ConversationCollection();

        // Each count is a nullable Integer; a missing count becomes 0, so the collection always
        // holds a number.
        conversationCollection.setGlobalConversationCount(
                this.CountOfTotalConversations != null ? CountOfTotalConversations.intValue() : 0);

        conversationCollection.setGlobalUnreadConversationCount(
                this.CountOfUnreadConversations != null ? CountOfUnreadConversations.intValue() : 0);

        conversationCollection.setNextConversationCount(
                this.CountOfNextConversations != null ? this.CountOfNextConversations.intValue() : 0);

        conversationCollection.setPreviousConversationCount(
                this.CountOfPreviousConversations != null
                        ? this.CountOfPreviousConversations.intValue() : 0);


        // Parties are keyed by id, and when two parties share an id, the later one in the list
        // replaces the earlier.
        final java.util.HashMap<String, MessagingParty> parties = new HashMap<>();
        if (this.Parties != null) {
            for (MessagingPartyViewModel partyViewModel : this.Parties) {
                MessagingParty nextParty = partyViewModel.createMessagingParty();
                parties.put(nextParty.getId(), nextParty);
            }
        }

        final java.util.List<co.dorsania.patientio.sdk.model.Conversation> messagePreviewList
                = new ArrayList<>();

        if (this.Conversations != null) {
            for (ConversationSummaryViewModel convo : this.Conversations) {
                // Null summaries and summaries without a last message are dropped, so the result
                // can be shorter than Conversations.
                if (convo != null && convo.getLastMessage() != null) {
                    co.dorsania.patientio.sdk.model.Conversation conversation
                            = new co.dorsania.patientio.sdk.model.Conversation();

                    Message model = convo.getLastMessage().createMessage();
                    conversation.setDefaultMessage(model);

                    conversation.setUnread(convo.getUnread());
                    conversation.setNextPageToken(model.getSentTime());
                    // Tags are copied into a new set, which also drops duplicates; missing tags
                    // stay null rather than becoming an empty set.
                    conversation.setTags(
                            convo.getTags() != null ? new HashSet<>(convo.getTags()) : null);

                    conversation.setTotalMessageCount(convo.getCountOfMessages());
                    conversation.setOtherPartyId(convo.getOtherPartyId());
                    // Every conversation gets the same map instance, so a change made through one
                    // is seen by all.
                    conversation.setAllParties(parties);

                    messagePreviewList.add(conversation);
                }
            }
        }

        conversationCollection.setConversationList(messagePreviewList);

        return conversationCollection;
    }
}
