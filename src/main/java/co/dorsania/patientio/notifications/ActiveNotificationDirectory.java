/*
 * Keeps the set of notification ids that are currently active and saves the whole object through
 * the shared settings after every activate or deactivate call, while lookups read only the
 * in-memory set. toJSONObject and fromJSONObject turn the set into, and back from, an array of
 * integers stored under one fixed key.
 */
package co.dorsania.patientio.notifications;

import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.json.JSONable;

import com.annimon.stream.Stream;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ActiveNotificationDirectory implements JSONable {

    private static final String JSON_ACTIVE_IDS_ARRAY = "JSON_ACTIVE_IDS_ARRAY";
    /**
     * Being a set, it keeps a single entry when the same id is activated twice.
     */
    private HashSet<Integer> mActiveNotifications = new HashSet<>();

    public void setNotificationActive(int id) {
        Timber.d("setNotificationActive:"+id);
        mActiveNotifications.add(id);
        save();
    }

    public void setNotificationInactive(int id) {
        Timber.d("setNotificationInactive:"+id);
        // Removing an id that is not present changes nothing, but the object is still saved.
        if (mActiveNotifications.contains(id)) {
            mActiveNotifications.remove(id);
        }
        save();
    }

    public boolean getNotificationIdActive(int id) {
        Timber.d("getNotificationIdActive:"+id+" active:"+mActiveNotifications.contains(id));
        return mActiveNotifications.contains(id);
    }

    private void save() {
        Core.settings().saveActiveNotificationDirectory(this);
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        JSONArray mActiveIds = new JSONArray();
        if (mActiveNotifications != null && mActiveNotifications.size() > 0) {
            Stream.of(mActiveNotifications).forEach(
                    activeId -> mActiveIds.put(activeId)
            );
        }
        // An empty set produces an object without the key, so fromJSONObject then leaves its
        // current set as it is.
        if (mActiveIds.length() > 0) {
            try {
                object.putOpt(JSON_ACTIVE_IDS_ARRAY,mActiveIds);
            } catch (JSONException e) {
                Timber.e(e,"Exception in toJSONObject");
            }
        }
        return object;
    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) {
        // A missing or empty array keeps the existing set instead of clearing it.
        if (jsonObject != null && jsonObject.has(JSON_ACTIVE_IDS_ARRAY)) {
            JSONArray ids = jsonObject.optJSONArray(JSON_ACTIVE_IDS_ARRAY);
            if (ids != null && ids.length() > 0) {
                // Replaces the old set rather than merging into it; an element that is not an
                // integer is logged and skipped, so the rest still load.
                mActiveNotifications = new HashSet<>();
                for (int i = 0; i < ids.length(); i++) {
                    try {
                        int id = ids.getInt(i);
                        mActiveNotifications.add(id);
                    } catch (JSONException e) {
                        Timber.e(e, "Exception in fromJSONObject");
                    }
                }
            }
        }
    }
}
