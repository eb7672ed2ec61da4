/*
 * Converts a received message record into the SDK Message model, copying its text, ids and
 * attachments one to one and always marking the result as delivered.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.Message;
import co.dorsania.patientio.sdk.model.MessageAttachment;

import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.LocalDateTime;

public class MessageViewModel
{
    private String             MessageId;
    private Instant            SentDateTime;
    private String             Message;
    private List<MessageAttachment> Attachments;
    private String             SenderId;
    private String             SenderAgentId;

    public Message createMessage()
    {
        Message msg = new Message();
        msg.setMessageId(MessageId);
        msg.setMessage(Message);
        msg.setAttachments(Attachments);
        // The Instant becomes a wall-clock time in the device's default zone at the moment of the
        // call, so 12:00 UTC shows as 14:00 on a device set to UTC+2 and as 07:00 on one set to
        // UTC-5.
        msg.setSentTime(new LocalDateTime(SentDateTime, DateTimeZone.getDefault()));
        // Fully qualified: the Message field hides the Message type here.
        msg.setStatus(co.dorsania.patientio.sdk.model.Message.Status.DELIVERED);
        msg.setSenderId(SenderId);
        msg.setSenderAgentId(SenderAgentId);
        return msg;
    }
}
