/*
 * Models one messaging conversation: the other party's id, a map of all parties keyed by id, a tag
 * set, a message list, paging counts with a next-page token, and read-state flags. The class
 * exposes its state for saving only through toJSONObject and fromJSONObject. The Data parent's
 * parcel constructor and writeToParcel, and this class's copy constructor, all hand the object to
 * JSONUtils, so a new field belongs in both methods. getOtherParty looks mOtherPartyId up in the
 * parties map, so the id and the map have to be set together. Date-times are written as their
 * toString text and read back with LocalDateTime.parse.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDateTime;
import org.json.JSONObject;

public class Conversation extends Data {

    public static final String TAG_INBOX = "Inbox";

    /**
     * Keys of the JSON form; renaming one means JSON written under the old key is no longer read
     * back for that field.
     */
    private static final String JSON_OTHER_PARTY_ID = "JSON_OTHER_PARTY_ID";
    private static final String JSON_PARTIES = "JSON_PARTIES";
    private static final String JSON_CONVERSATION_TAGS = "JSON_CONVERSATION_TAGS";
    private static final String JSON_MESSAGES = "JSON_MESSAGES";
    private static final String JSON_NEXT_PAGE_TOKEN = "JSON_NEXT_PAGE_TOKEN";
    private static final String JSON_UNREAD = "JSON_UNREAD";
    private static final String JSON_MESSAGE_COUNT = "JSON_MESSAGE_COUNT";
    private static final String JSON_NEXT_MESSAGE_COUNT = "JSON_NEXT_MESSAGE_COUNT";
    private static final String JSON_PREVIOUS_MESSAGE_COUNT = "JSON_PREVIOUS_MESSAGE_COUNT";
    private static final String JSON_RECIPIENT_LAST_READ_DATE_TIME = "JSON_RECIPIENT_LAST_READ_DATE_TIME";
    private static final String JSON_RECIPIENT_HAS_READ = "JSON_RECIPIENT_HAS_READ";

    /**
     * Key into mAllParties for the party on the other side; getOtherParty returns null when this
     * is unset or has no entry in the map.
     */
    private String mOtherPartyId;
    /**
     * Starts empty and is replaced, never set to null, by setTags and fromJSONObject.
     */
    private Set<String> mTags = new HashSet<String>();
    private List<Message> mMessages = new ArrayList<Message>();
    private Map<String, MessagingParty> mAllParties = new HashMap<String, MessagingParty>();

    /**
     * Paging cursor, exposed as an Optional and written to JSON only when non-null.
     */
    private LocalDateTime mNextPageToken;
    private boolean mUnread = false;
    private int mTotalMessageCount = 0;
    private int mPreviousMessageCount = 0;
    private int mNextMessageCount = 0;

    /**
     * Null means no read time is known; toJSONObject then leaves the key out.
     */
    private LocalDateTime mRecipientLastReadDateTime;
    private boolean mRecipientHasRead = false;

    public Conversation() {
    }

    /**
     * Restores state from the parcel through the inherited Data constructor and JSONUtils.
     */
    private Conversation(Parcel in) {
        super(in);
    }

    public Conversation(Conversation convo) {
        // Fills this new object from convo's JSON form through JSONUtils.jsonableCopy.
        JSONUtils.jsonableCopy(convo, this);
    }

    public MessagingParty getOtherParty() {
        return mAllParties.get(mOtherPartyId);
    }

    public MessagingParty getParty(String partyId) {
        return mAllParties.get(partyId);
    }

    public Map<String, MessagingParty> getAllParties() {
        return mAllParties;
    }

    public void setOtherPartyId(String otherPartyId) {
        mOtherPartyId = otherPartyId;
    }

    /**
     * Merges with putAll, so parties already present stay unless the new map has the same id;
     * fromJSONObject instead replaces the whole map.
     */
    public void setAllParties(Map<String, MessagingParty> messagingPartyMap) {
        mAllParties.putAll(messagingPartyMap);
    }

    public Set<String> getTags() {
        return mTags;
    }

    /**
     * A null argument resets the tags to an empty set, so getTags and addTag never see null; a
     * non-null set is kept by reference, not copied.
     */
    public void setTags(HashSet<String> set) {
        mTags = set != null ? set : new HashSet<String>();

    }

    public void addTag(String tag) {
        mTags.add(tag);
    }

    public boolean removeTag(String tag) {
        return mTags.remove(tag);
    }

    public Optional<Message> getLastMessage() {
        // Returns element 0, so the first entry of the list is what counts as the last message; an
        // empty list gives absent, and so does a null entry at index 0 through fromNullable.
        return getMessages() != null && getMessages().size() > 0 ? Optional.fromNullable(getMessages().get(0)) : Optional.<Message>absent();
    }

    /**
     * Replaces the whole message list with a new one-element list.
     */
    public void setDefaultMessage(Message lastMessage) {
        ArrayList<Message> messages = new ArrayList<Message>();
        messages.add(lastMessage);
        setMessages(messages);
    }

    public List<Message> getMessages() {
        return mMessages;
    }

    /**
     * Null becomes an empty list, so getMessages never returns null; a non-null list is stored by
     * reference, and later changes made through it show up here.
     */
    public void setMessages(List<Message> messages) {
        if(messages == null) {
            mMessages = new ArrayList<Message>();
        }
        else {
            mMessages = messages;
        }
    }

    public boolean getRecipientHasRead() {
        return mRecipientHasRead;
    }

    public void setRecipientHasRead(boolean recipientHasRead) {
        mRecipientHasRead = recipientHasRead;
    }

    public Optional<LocalDateTime> getNextPageToken() {
        return Optional.fromNullable(mNextPageToken);
    }

    public void setNextPageToken(LocalDateTime nextPageToken) {
        mNextPageToken = nextPageToken;
    }

    public int getPreviousMessageCount() {
        return mPreviousMessageCount;
    }

    public void setPreviousMessageCount(int previousMessageCount) {
        mPreviousMessageCount = previousMessageCount;
    }

    public int getNextMessageCount() {
        return mNextMessageCount;
    }

    public void setNextMessageCount(int nextMessageCount) {
        mNextMessageCount = nextMessageCount;
    }

    public LocalDateTime getRecipientLastReadDateTime() {
        return mRecipientLastReadDateTime;
    }

    /**
     * Keeps its own LocalDateTime instance rather than the caller's reference.
     */
    public void setRecipientLastReadDateTime(LocalDateTime recipientLastReadDateTime) {
        // Copies through the LocalDateTime constructor; a null argument clears the field.
        mRecipientLastReadDateTime = recipientLastReadDateTime != null ? new LocalDateTime(recipientLastReadDateTime) : null;
    }

    public boolean getUnread() {
        return mUnread;
    }

    public void setUnread(boolean unread) {
        mUnread = unread;
    }

    public int getTotalMessageCount() {
        return mTotalMessageCount;
    }

    public void setTotalMessageCount(int totalMessageCount) {
        mTotalMessageCount = totalMessageCount;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            // putOpt adds nothing for a null value, so an unset other-party id leaves the key out
            // of the JSON.
            obj.putOpt(JSON_OTHER_PARTY_ID, mOtherPartyId);
            JSONUtils.putStringToJSONAbleMap(obj, JSON_PARTIES, mAllParties);
            // Tags are written as a list built from the set, in the set's iteration order.
            JSONUtils.putStringList(obj, JSON_CONVERSATION_TAGS, new ArrayList<String>(mTags));
            JSONUtils.putJSONableList(obj, JSON_MESSAGES, mMessages);
            if(mNextPageToken != null) {
                obj.putOpt(JSON_NEXT_PAGE_TOKEN, mNextPageToken.toString());
            }
            obj.putOpt(JSON_UNREAD, mUnread);
            obj.put(JSON_MESSAGE_COUNT, mTotalMessageCount);
            obj.put(JSON_NEXT_MESSAGE_COUNT, mNextMessageCount);
            obj.put(JSON_PREVIOUS_MESSAGE_COUNT, mPreviousMessageCount);

            if(mRecipientLastReadDateTime != null) {
                obj.put(JSON_RECIPIENT_LAST_READ_DATE_TIME, mRecipientLastReadDateTime.toString());
            }
            obj.putOpt(JSON_RECIPIENT_HAS_READ, mRecipientHasRead);
            return obj;
        }
        catch(Exception ex) {
            // JSON errors are rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // optString yields an empty string, not null, when the key is absent.
        mOtherPartyId = obj.optString(JSON_OTHER_PARTY_ID);
        // Replaces the parties map as a whole rather than merging into it as setAllParties does.
        mAllParties = JSONUtils.getStringToJSONAbleMap(obj, JSON_PARTIES, MessagingParty.class);
        if(obj.has(JSON_CONVERSATION_TAGS) ) {
            mTags = new HashSet<String>(JSONUtils.getStringList(obj, JSON_CONVERSATION_TAGS));
        }
        else {
            mTags = new HashSet<String>();
        }
        // Goes through setMessages, so a null list from JSONUtils still ends up as an empty list.
        setMessages(JSONUtils.getJSONableList(obj, JSON_MESSAGES, Message.class));

        // When the key is absent the token keeps whatever value the field already held.
        if(obj.has(JSON_NEXT_PAGE_TOKEN)) {
            mNextPageToken = LocalDateTime.parse(obj.optString(JSON_NEXT_PAGE_TOKEN));
        }

        // A missing unread key reads as true, unlike the field's initial false.
        mUnread = obj.optBoolean(JSON_UNREAD, true);
        mTotalMessageCount = obj.optInt(JSON_MESSAGE_COUNT, 0);
        mNextMessageCount = obj.optInt(JSON_NEXT_MESSAGE_COUNT, 0);
        mPreviousMessageCount = obj.optInt(JSON_PREVIOUS_MESSAGE_COUNT, 0);
        // A missing key clears the read time to null; a present one must parse as a LocalDateTime
        // or parse throws.
        mRecipientLastReadDateTime = obj.has(JSON_RECIPIENT_LAST_READ_DATE_TIME) ? LocalDateTime.parse(obj.optString(JSON_RECIPIENT_LAST_READ_DATE_TIME)) : null;
        mRecipientHasRead = obj.optBoolean(JSON_RECIPIENT_HAS_READ, false);
    }

    public static final Parcelable.Creator<Conversation> CREATOR = new Parcelable.Creator<Conversation>() {

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }

        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }
    };
}
