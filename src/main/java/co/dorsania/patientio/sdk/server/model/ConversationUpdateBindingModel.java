/*
 * Mutable request body for updating a conversation's tags, unread flag and last message id; each
 * field is a nullable object, so any field left unset stays null.
 */
package co.dorsania.patientio.sdk.server.model;

import java.util.List;

public class ConversationUpdateBindingModel {

    /**
     * Stores the caller's list instance, not a copy.
     */
    private List<String> Tags;
    private Boolean Unread;
    private String UpdateIfLastMessageId;

    public List<String> getTags() {
        return Tags;
    }

    public void setTags(List<String> tags) {
        this.Tags = tags;
    }

    public Boolean getUnread() {
        return Unread;
    }

    public void setUnread(Boolean unread) {
        this.Unread = unread;
    }

    public String getUpdateIfLastMessageId() {
        return UpdateIfLastMessageId;
    }

    public void setUpdateIfLastMessageId(String updateIfLastMessageId) {
        this.UpdateIfLastMessageId = updateIfLastMessageId;
    }
}
