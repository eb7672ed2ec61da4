/*
 * Models one message: its ids, sent time, text, delivery status, sender ids and attachments, with
 * the nested Status enum for delivery state. Unlike the Data default, equals and hashCode use six
 * fields directly and leave out the sending id and the attachments, so two messages that differ
 * only there are equal. Copies and parcels go through the JSON form that toJSONObject and
 * fromJSONObject define.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.json.JSONObject;

public class Message extends Data {

    private static final String JSON_MESSAGE_ID = "JSON_MESSAGE_ID";
    private static final String JSON_SENT_TIME = "JSON_SENT_TIME";
    private static final String JSON_MESSAGE = "JSON_MESSAGE";
    private static final String JSON_STATUS = "JSON_STATUS";
    private static final String JSON_SENDING_ID = "JSON_SENDING_ID";
    private static final String JSON_SENDER_ID = "JSON_SENDER_ID";
    private static final String JSON_SENDER_AGENT_ID = "JSON_SENDER_AGENT_ID";
    private static final String JSON_ATTACHMENTS = "JSON_ATTACHMENTS";

    /**
     * Delivery state, written with JSONUtils.putEnum and read back with JSONUtils.getEnum.
     */
    public enum Status {DELIVERED, PENDING, ERROR}

    ;

    private String mMessageId;
    private LocalDateTime mSentTime;
    private String mMessage;
    private Status mStatus;
    private String mSendingId;
    private String mSenderId;
    private String mSenderAgentId;
    /**
     * Has no default list, so it stays null until set or read from JSON.
     */
    private List<MessageAttachment> mAttachments;

    public Message() {
    }

    public Message(Message message) {
        JSONUtils.jsonableCopy(message, this);
    }

    @Override
    public boolean equals(Object obj) {
        // isAssignableFrom accepts subclasses of Message, which compare by the same six fields.
        if (obj != null && Message.class.isAssignableFrom(obj.getClass())) {
            Message msg = (Message)obj;
            return (mMessageId == null ? msg.mMessageId == null : mMessageId.equals(msg.mMessageId))
                    && (mSentTime == null ? msg.mSentTime == null : mSentTime.equals(msg.mSentTime))
                    && (mMessage == null ? msg.mMessage == null : mMessage.equals(msg.mMessage))
                    && mStatus == msg.mStatus
                    && (mSenderId == null ? msg.mSenderId == null : mSenderId.equals(msg.mSenderId))
                    && (mSenderAgentId == null ? msg.mSenderAgentId == null : mSenderAgentId.equals(msg.mSenderAgentId));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the six fields equals compares, so equal messages share a hash code.
        return Arrays.hashCode(new Object[]{mMessageId, mSentTime, mMessage, mStatus, mSenderId, mSenderAgentId});
    }

    public List<MessageAttachment> getAttachments() {
        return mAttachments;
    }

    public void setAttachments(List<MessageAttachment> attachments) {
        mAttachments = attachments;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }

    public LocalDateTime getSentTime() {
        return mSentTime;
    }

    public void setSentTime(LocalDateTime sentTime) {
        // Joda treats a null argument as the current time, so passing null stores the present
        // moment instead of clearing the field.
        mSentTime = new LocalDateTime(sentTime);
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        // Removes every U+FFFC object replacement character; message must not be null, since
        // replace is called on it.
        mMessage = message.replace("\uFFFC", "");
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    public Optional<String> getSendingId() {
        return Optional.fromNullable(mSendingId);
    }

    public void setSendingId(String sendingId) {
        mSendingId = sendingId;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public void setSenderId(String senderId) {
        mSenderId = senderId;
    }

    public String getSenderAgentId() {
        return mSenderAgentId;
    }

    public void setSenderAgentId(String senderAgentId) {
        mSenderAgentId = senderAgentId;
    }

    @Override
    public JSONObject toJSONObject() {

        try {
            JSONObject obj = new JSONObject();

            // org.json's put with a null value leaves the key out, so an unset id is not written.
            obj.put(JSON_MESSAGE_ID, mMessageId);
            if (mSentTime != null) {
                obj.put(JSON_SENT_TIME, mSentTime.toString());
            }
            obj.put(JSON_MESSAGE, mMessage);
            JSONUtils.putEnum(obj, JSON_STATUS, mStatus);

            // Written only when present, so fromJSONObject's null default restores an absent
            // sending id.
            if (getSendingId().isPresent()) {
                obj.put(JSON_SENDING_ID, getSendingId().get());
            }
            obj.putOpt(JSON_SENDER_ID, mSenderId);
            obj.putOpt(JSON_SENDER_AGENT_ID, mSenderAgentId);
            JSONUtils.putJSONableList(obj, JSON_ATTACHMENTS, mAttachments);
            return obj;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        mMessageId = obj.optString(JSON_MESSAGE_ID);

        // A missing key clears the sent time to null; a present one must parse as a LocalDateTime
        // or parse throws.
        mSentTime = obj.has(JSON_SENT_TIME) ? LocalDateTime.parse(obj.optString(JSON_SENT_TIME)) : null;
        mMessage = obj.optString(JSON_MESSAGE);
        mStatus = JSONUtils.getEnum(obj, JSON_STATUS, Status.class);
        // The null default keeps an absent sending id absent in getSendingId, while the other text
        // fields read as empty strings when missing.
        mSendingId = obj.optString(JSON_SENDING_ID, null);
        mSenderId = obj.optString(JSON_SENDER_ID);
        mSenderAgentId = obj.optString(JSON_SENDER_AGENT_ID);
        // Whatever JSONUtils returns for a missing key is stored as is.
        mAttachments = JSONUtils.getJSONableList(obj, JSON_ATTACHMENTS, MessageAttachment.class);
    }


    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }

        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }
    };

    private Message(Parcel in) {
        super(in);
    }
}
