package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.dorsania.patientio.sdk.json.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

public class SponsorConversationMetaData extends Data {
    private static final String JSON_UNREAD_CONVERSATION_COUNT = "JSON_UNREAD_CONVERSATION_COUNT";
    private static final String JSON_ORGS_WITH_UNREAD_CONVO_COUNT = "JSON_ORGS_WITH_UNREAD_CONVO_COUNT";
    private static final String JSON_ORG_UNREAD_COUNTS = "JSON_ORG_UNREAD_COUNTS";

    /**
     * The number of unread conversations.
     */
    private int mUnreadConversationsCount;

    /**
     * The number of organizations that have at least 1 unread conversation
     */
    private int mOrganizationsWithUnreadConversationsCount;

    /**
     * Map of unread conversation counts per organization id
     */
    private HashMap<String, Integer> mOrganizationUnreadCounts;

    public SponsorConversationMetaData() {
    }

    public int getUnreadConversationsCount() {
        return mUnreadConversationsCount;
    }

    public void setUnreadConversationsCount(int unreadConversationsCount) {
        mUnreadConversationsCount = unreadConversationsCount;
    }

    public int getOrganizationsWithUnreadConversationsCount() {
        return mOrganizationsWithUnreadConversationsCount;
    }

    public void setOrganizationsWithUnreadConversationsCount(int organizationsWithUnreadConversationsCount) {
        mOrganizationsWithUnreadConversationsCount = organizationsWithUnreadConversationsCount;
    }

    public Map<String, Integer> getOrganizationUnreadCounts() {
        return mOrganizationUnreadCounts;
    }

    public void setOrganizationUnreadCounts(Map<String, Integer> organizationUnreadCounts) {
        mOrganizationUnreadCounts = new HashMap<>(organizationUnreadCounts);
    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject obj = new JSONObject();
            obj.put(JSON_UNREAD_CONVERSATION_COUNT, mUnreadConversationsCount);
            obj.put(JSON_ORGS_WITH_UNREAD_CONVO_COUNT, mOrganizationsWithUnreadConversationsCount);

            HashMap<String, String> stringifiedMap = new HashMap<>();
            if (mOrganizationUnreadCounts != null && mOrganizationUnreadCounts.size() > 0) {
                for (String key : mOrganizationUnreadCounts.keySet()) {
                    try {
                        stringifiedMap.put(key, mOrganizationUnreadCounts.get(key).toString());
                    } catch (Exception ex) {
                        Timber.e(ex, "Couldnt stringify");
                    }
                }
            }
            JSONUtils.putMapStrings(obj, JSON_ORG_UNREAD_COUNTS, stringifiedMap);
            return obj;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void fromJSONObject(JSONObject obj) {
        mUnreadConversationsCount = obj.optInt(JSON_UNREAD_CONVERSATION_COUNT);
        mOrganizationsWithUnreadConversationsCount = obj.optInt(JSON_ORGS_WITH_UNREAD_CONVO_COUNT);
        Map<String, String> stringifiedMap = JSONUtils.getMapStrings(obj, JSON_ORG_UNREAD_COUNTS);
        HashMap<String, Integer> valueMap = new HashMap<>();
        if (stringifiedMap != null && stringifiedMap.size() > 0) {
            for (String key : stringifiedMap.keySet()) {
                try {
                    valueMap.put(key, Integer.valueOf(stringifiedMap.get(key)));
                } catch (Exception ex) {
                    Timber.e(ex, "Failure to convert back to integer");
                }
            }
        }

        mOrganizationUnreadCounts = valueMap;
    }

    private SponsorConversationMetaData(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SponsorConversationMetaData> CREATOR = new Parcelable.Creator<SponsorConversationMetaData>() {
        public SponsorConversationMetaData createFromParcel(Parcel in) {
            return new SponsorConversationMetaData(in);
        }

        public SponsorConversationMetaData[] newArray(int size) {
            return new SponsorConversationMetaData[size];
        }
    };
}
