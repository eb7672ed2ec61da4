/*
 * Holds one page of conversations together with global counts, paging counts and a next-page
 * token. setConversationList derives the token from the conversations it is given, while
 * setNextPageToken and fromJSONObject set it directly, so the token holds whichever of them ran
 * last. State moves in and out only through toJSONObject and fromJSONObject, which the copy
 * constructor and the Data parcel path hand to JSONUtils.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.json.JSONObject;

public class ConversationCollection extends Data {

    private static final String JSON_NEXT_PAGE_TOKEN = "JSON_NEXT_PAGE_TOKEN";
    private static final String JSON_CONVERSATION_LIST = "JSON_CONVERSATION_LIST";
    private static final String JSON_GLOBAL_CONVO_COUNT = "JSON_GLOBAL_CONVO_COUNT";
    private static final String JSON_GLOBAL_UNREAD_CONVO_COUNT = "JSON_GLOBAL_UNREAD_CONVO_COUNT";
    private static final String JSON_PREVIOUS_CONVO_COUNT = "JSON_PREVIOUS_CONVO_COUNT";
    private static final String JSON_NEXT_CONVO_COUNT = "JSON_NEXT_CONVO_COUNT";

    /**
     * Earliest next-page token among the conversations, unless it was set directly afterwards.
     */
    private LocalDateTime mNextPageToken;
    /**
     * Never null once set through setConversationList.
     */
    private List<Conversation> mConversationList = new ArrayList<Conversation>();
    private int mGlobalConversationCount = 0;
    private int mGlobalUnreadConversationCount = 0;
    private int mPreviousConversationCount = 0;
    private int mNextConversationCount = 0;

    public ConversationCollection() {
        super();
    }

    /**
     * Fills this new object from the other collection's JSON form through JSONUtils.jsonableCopy.
     */
    public ConversationCollection(ConversationCollection conversationCollection) {
        JSONUtils.jsonableCopy(conversationCollection, this);
    }

    private ConversationCollection(Parcel in) {
        super(in);
    }

    public Optional<LocalDateTime> getNextPageToken() {
        return Optional.fromNullable(mNextPageToken);
    }

    public void setNextPageToken(LocalDateTime nextPageToken) {
        mNextPageToken = nextPageToken;
    }

    public List<Conversation> getConversationList() {
        return mConversationList;
    }

    /**
     * Null becomes an empty list, and a non-null list is kept by reference. The token is then
     * rebuilt from scratch, so a token set earlier is replaced, and it becomes null when no
     * conversation has one.
     */
    public void setConversationList(List<Conversation> conversationList) {
        if(conversationList == null) {
            mConversationList = new ArrayList<Conversation>();
        }
        else {
            mConversationList = conversationList;
        }

        LocalDateTime pageToken = null;
        // The collection's next token is the earliest next token among its conversations
        for(Conversation conversation: mConversationList) {
            if(conversation.getNextPageToken().isPresent() ){
                // isBefore is strict, so on a tie the first token found stays; for tokens 10:00,
                // absent and 09:30 the loop takes 10:00, skips the second and then switches to
                // 09:30, which becomes the result.
                if(pageToken == null || conversation.getNextPageToken().get().isBefore(pageToken) ) {
                    pageToken = conversation.getNextPageToken().get();
                }
            }
        }
        setNextPageToken(pageToken);
    }

    public int getGlobalConversationCount() {
        return mGlobalConversationCount;
    }

    public void setGlobalConversationCount(int globalConversationCount) {
        mGlobalConversationCount = globalConversationCount;
    }

    public int getGlobalUnreadConversationCount() {
        return mGlobalUnreadConversationCount;
    }

    public void setGlobalUnreadConversationCount(int globalUnreadConversationCount) {
        mGlobalUnreadConversationCount = globalUnreadConversationCount;
    }

    public int getPreviousConversationCount() {
        return mPreviousConversationCount;
    }

    public void setPreviousConversationCount(int previousConversationCount) {
        mPreviousConversationCount = previousConversationCount;
    }

    public int getNextConversationCount() {
        return mNextConversationCount;
    }

    public void setNextConversationCount(int nextConversationCount) {
        mNextConversationCount = nextConversationCount;
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();

            // The token is left out of the JSON when null; fromJSONObject then reads it back as
            // null.
            if(mNextPageToken != null) {
                obj.put(JSON_NEXT_PAGE_TOKEN, mNextPageToken.toString());
            }
            JSONUtils.putJSONableList(obj, JSON_CONVERSATION_LIST, mConversationList);
            obj.put(JSON_GLOBAL_CONVO_COUNT, mGlobalConversationCount);
            obj.put(JSON_GLOBAL_UNREAD_CONVO_COUNT, mGlobalUnreadConversationCount);
            obj.put(JSON_NEXT_CONVO_COUNT, mNextConversationCount);
            obj.put(JSON_PREVIOUS_CONVO_COUNT, mPreviousConversationCount);
            return obj;
        }
        catch(Exception ex) {
            // JSON errors are rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        // The stored token is read after setConversationList, which recomputes one, so a token
        // that was set explicitly survives a copy or parcel.
        setConversationList(JSONUtils.getJSONableList(obj, JSON_CONVERSATION_LIST, Conversation.class));
        // An absent key sets the token to null, discarding the value setConversationList has just
        // computed.
        mNextPageToken = obj.has(JSON_NEXT_PAGE_TOKEN) ? LocalDateTime.parse(obj.optString(JSON_NEXT_PAGE_TOKEN)) : null;
        // Missing counts read as 0.
        mGlobalConversationCount = obj.optInt(JSON_GLOBAL_CONVO_COUNT, 0);
        mGlobalUnreadConversationCount = obj.optInt(JSON_GLOBAL_UNREAD_CONVO_COUNT, 0);
        mNextConversationCount = obj.optInt(JSON_NEXT_CONVO_COUNT, 0);
        mPreviousConversationCount = obj.optInt(JSON_PREVIOUS_CONVO_COUNT, 0);
    }

    public static final Parcelable.Creator<ConversationCollection> CREATOR = new Parcelable.Creator<ConversationCollection>() {

        @Override
        public ConversationCollection[] newArray(int size) {
            return new ConversationCollection[size];
        }

        @Override
        public ConversationCollection createFromParcel(Parcel source) {
            return new ConversationCollection(source);
        }
    };
}
