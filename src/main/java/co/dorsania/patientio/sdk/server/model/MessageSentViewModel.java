/*
 * Read-only holder for a sent message's id, send instant and attachment list; nothing here assigns
 * the fields, and each getter returns the stored reference, null included.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.MessageAttachment;

import java.util.List;

import org.joda.time.Instant;

public class MessageSentViewModel
{
    private String             MessageId;
    private Instant            SentDateTime;
    private List<MessageAttachment> Attachments;

    public String getMessageId()
    {
        return MessageId;
    }

    public Instant getSentDateTime()
    {
        return SentDateTime;
    }

    public List<MessageAttachment> getAttachments()
    {
        return Attachments;
    }
}
