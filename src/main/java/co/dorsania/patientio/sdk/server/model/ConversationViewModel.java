/*
 * Builds a full Conversation, messages included, from the server's conversation view. Parties
 * become a map keyed by id, and messages are converted in order. The earliest sent time among the
 * messages becomes the next-page token. The counts, flags and read time are copied across, with
 * the read instant shown in the device's default time zone.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Conversation;
import co.dorsania.patientio.sdk.model.Message;
import co.dorsania.patientio.sdk.model.MessagingParty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.LocalDateTime;

public class ConversationViewModel {

    private String Id;
    private Boolean Unread;
    private String MessageParticipantId;
    private String OtherPartyId;
    private List<String> Tags;
    private List<MessageViewModel> Messages;
    private List<MessagingPartyViewModel> Parties;
    private Integer CountOfPreviousMessages;
    private Integer CountOfNextMessages;
    private Integer CountOfMessages;
    private Instant LastMessageSentDateTime;
    private Instant RecipientLastReadDateTime;
    private Boolean RecipientHasRead;


    public Conversation generateConversation() {

        // A later party with the same id replaces an earlier one in the map.
        final java.util.HashMap<String, MessagingParty> parties = new HashMap<>();
        if (this.Parties != null) {
            for (MessagingPartyViewModel partyViewModel : this.Parties) {
                MessagingParty nextParty = partyViewModel.createMessagingParty();
                parties.put(nextParty.getId(), nextParty);
            }
        }

        Conversation conversation = new Conversation();

        conversation.setTags(Tags != null ? new HashSet<>(Tags) : null);

        List<Message> messageList = new ArrayList<>();
        LocalDateTime nextPageToken = null;

        // Messages keep the server's order, and a null list yields an empty message list and a
        // null token.
        if (Messages != null) {
            for (MessageViewModel messageDTO : Messages) {
                Message messageModel = messageDTO.createMessage();

                messageList.add(messageModel);

                // Keeps the smallest non-null sent time: messages sent at 10:05, 09:40 and 09:55
                // give 09:40. Messages without a sent time are skipped.
                if (messageModel.getSentTime() != null
                            && (nextPageToken == null || nextPageToken.isAfter(messageModel.getSentTime()))) {
                    nextPageToken = messageModel.getSentTime();
                }
            }
        }

        conversation.setNextPageToken(nextPageToken);

        conversation.setMessages(messageList);

        conversation.setUnread(Unread);

        conversation.setOtherPartyId(OtherPartyId);

        conversation.setAllParties(parties);

        conversation.setTotalMessageCount(CountOfMessages);

        conversation.setNextMessageCount(CountOfNextMessages);

        conversation.setPreviousMessageCount(CountOfPreviousMessages);

        // A null read instant stays null; otherwise it becomes local wall-clock time in the
        // default zone.
        conversation.setRecipientLastReadDateTime(RecipientLastReadDateTime != null
                ? new LocalDateTime(RecipientLastReadDateTime, DateTimeZone.getDefault()) : null);

        conversation.setRecipientHasRead(RecipientHasRead);

        return conversation;
    }
}
