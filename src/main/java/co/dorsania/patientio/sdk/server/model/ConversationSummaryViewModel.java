/*
 * Read-only view of one conversation summary from the server; ConversationListViewModel reads
 * these getters to build a Conversation and skips any summary whose last message is null.
 */
package co.dorsania.patientio.sdk.server.model;

import java.util.List;

public class ConversationSummaryViewModel {
    private Integer CountOfMessages;
    private String OtherPartyId;
    private List<String> Tags;
    private Boolean Unread;
    private MessageViewModel LastMessage;


    public Integer getCountOfMessages() {
        return CountOfMessages;
    }

    public String getOtherPartyId() {
        return OtherPartyId;
    }

    public Boolean getUnread() {
        return Unread;
    }

    public MessageViewModel getLastMessage() {
        return LastMessage;
    }

    public List<String> getTags() {
        return Tags;
    }
}
