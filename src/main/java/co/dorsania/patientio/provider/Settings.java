/*
 * Stores app settings and session data in Android SharedPreferences, giving each key its own
 * private preferences file named after the key itself. Each public getter and setter hands off to
 * one of the typed read/write helpers at the end. Those helpers turn strings, booleans, ints,
 * string sets, Joda LocalDateTime values and JSON-serialisable models into stored values and back.
 * They return Guava Optional, so an unset value reads as absent, and writing null (or an empty
 * set) removes the entry. The constructor seeds server, content, distributor and access-code
 * defaults only when they are missing, and fills an in-memory set of keys that onLogout removes.
 * setSelectedTrendsTasks adds to that set at run time, so onLogout on the same instance clears
 * those entries too.
 */
package co.dorsania.patientio.provider;

import android.content.Context;
import android.content.SharedPreferences;

import co.dorsania.patientio.R;
import co.dorsania.patientio.notifications.ActiveNotificationDirectory;
import co.dorsania.patientio.sdk.json.JSONable;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.SessionToken;
import co.dorsania.patientio.sdk.model.Task;

import com.google.common.base.Optional;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDateTime;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * For Storing and retrieving UI preferences and system constants. Some of the settings will be erased when
 * the user logs out, the others will not be erased.
 */
public class Settings {
    /**
     * These two key names come from string resources in the constructor, so they are instance
     * fields rather than static constants like the rest; they must be assigned before any getter
     * or setter that uses them runs.
     */
    private final String PIO_PREF_API_URL;
    private final String PIO_PREF_CONTENT_SYSTEM_URL;
    private static final String PIO_PREF_DISTRIBUTOR_ID = "PIO_PREF_DISTRIBUTOR_ID";
    private static final String PIO_PREF_DEFAULT_ACCESS_CODE = "PIO_PREF_DEFAULT_ACCESS_CODE";
    private static final String PIO_PREF_USERNAME = "PIO_PREF_USERNAME";

    /**
     * The stored key text, not the constant's name, identifies saved data; changing
     * "PREF_PASSWORD_KEY" would leave values already saved under it unread.
     */
    private static final String PIO_PREF_PASSWORD = "PREF_PASSWORD_KEY";

    private static final String PIO_PREF_REMEMBER_ME = "PIO_PREF_REMEMBER_ME";
    private static final String PIO_PREF_SPONSOR_ID = "PIO_PREF_SPONSOR_ID";
    private static final String PIO_PREF_LOGGED_IN_USER_ID = "PIO_PREF_LOGGED_IN_USER_ID";
    private static final String PIO_PREF_SELECTED_PATIENT_ID = "PIO_PREF_SELECTED_PATIENT_ID";
    private static final String PIO_PREF_REENTER_PASSWORD_ATTEMPTS = "PIO_PREF_REENTER_PASSWORD_ATTEMPTS";
    private static final String PIO_PREF_SHOW_REENTER_PASSWORD = "PIO_PREF_SHOW_REENTER_PASSWORD";
    /**
     * These three keep a PREF_ prefix in their stored text, unlike most keys here; renaming that
     * text would lose values saved earlier.
     */
    private static final String PIO_PREF_HOME_SELECTED_TAB = "PREF_SELECTED_HOME_TAB_NAME";
    private static final String PIO_PREF_INBOX_SELECTED_TAB = "PREF_SELECTED_INBOX_TAB_NAME";
    private static final String PIO_PREF_TASK_LIST_SORT_ORDER = "PREF_TASK_LIST_SORT_ORDER";
    private static final String PIO_PREF_UPDATING_TASK = "PIO_PREF_UPDATING_TASK";
    private static final String PIO_PREF_SESSION_TOKEN = "PIO_PREF_SESSION_TOKEN";
    private static final String PIO_PREF_LAST_SEEN_BRANDING = "PIO_PREF_LAST_SEEN_BRANDING";
    private static final String PIO_PREF_ACTIVE_TIMECARD_ID = "PIO_PREF_ACTIVE_TIMECARD_ID";
    private static final String PIO_PREF_LOGGED_IN_PRIMARY_SPONSOR = "PIO_PREF_LOGGED_IN_PRIMARY_SPONSOR";
    private static final String PIO_PREF_LAST_SEEN_VERSION = "PIO_PREF_LAST_SEEN_VERSION";
    private static final String PIO_PREF_LAUNCH_DATE = "PIO_PREF_LAUNCH_DATE";
    private static final String PIO_PREF_LAUNCH_COUNT = "PIO_PREF_LAUNCH_COUNT";
    /**
     * Party ids are appended to these prefixes at run time, giving one key per present/other party
     * pair; see the generate...Key methods.
     */
    private static final String PIO_PREF_OLDEST_UNREAD_MESSAGE_ID_PREFIX = "PIO_PREF_OLDEST_UNREAD_MESSAGE_ID_PREFIX_";
    private static final String PIO_PREF_NEWEST_UNREAD_MESSAGE_ID_PREFIX = "PIO_PREF_NEWEST_UNREAD_MESSAGE_ID_PREFIX_";
    private static final String PIO_PREF_LAST_UNREAD_MESSAGE_ID = "PIO_PREF_LAST_UNREAD_MESSAGE_ID";
    private static final String PIO_PREF_LAST_MESSAGE_ID = "PIO_PREF_LAST_MESSAGE_ID";
    private static final String PIO_PREF_HINT_ENABLE_PERSONAL_NOTIFICATIONS_SHOWN = "PIO_PREF_HINT_ENABLE_PERSONAL_NOTIFICATIONS_SHOWN";
    private static final String PIO_PREF_HINT_SHARED_CARE_SHOWN = "PIO_PREF_HINT_SHARED_CARE_SHOWN";
    /**
     * A patient id is appended to this prefix, giving one trends key per patient.
     */
    private static final String PIO_PREF_TRENDS = "PIO_PREF_TRENDS";
    private static final String PIO_PREF_ACTIVE_NOTIFICATIONS = "PIO_PREF_ACTIVE_NOTIFICATIONS";

    /**
     * This timestamp is not in the erase set and survives onLogout; the session start timestamp
     * below is erased.
     */
    private static final String PIO_AUTO_LOGOUT_TIMESTAMP = "PIO_AUTO_LOGOUT_TIMESTAMP";
    private static final String PIO_SESSION_START_TIMESTAMP = "PIO_SESSION_START_TIMESTAMP";

    /**
     * Holding the application context rather than the context passed in keeps this object from
     * holding on to a shorter-lived component such as an Activity.
     */
    private Context mApplicationContext;

    // A list of keys/preferences that should be erased on logout
    private Set<String> mEraseOnLogoutKeys = new HashSet<>();

    /**
     * The two resource-based key names are resolved first because the getters and setters called
     * below read them. The erase set is filled next, then each default is written only when
     * nothing is stored, so a value saved earlier (for example a different server) survives a new
     * Settings instance.
     */
    public Settings(Context context) {
        mApplicationContext = context.getApplicationContext();
        PIO_PREF_API_URL = context.getString(R.string.pref_key_server);
        PIO_PREF_CONTENT_SYSTEM_URL = context.getString(R.string.S_Content_System);

        // Keys that should be erased on logout.
        mEraseOnLogoutKeys.add (PIO_PREF_USERNAME);
        mEraseOnLogoutKeys.add (PIO_PREF_PASSWORD);
        mEraseOnLogoutKeys.add (PIO_PREF_REMEMBER_ME);
        mEraseOnLogoutKeys.add (PIO_PREF_REENTER_PASSWORD_ATTEMPTS);
        mEraseOnLogoutKeys.add (PIO_PREF_SHOW_REENTER_PASSWORD);
        mEraseOnLogoutKeys.add (PIO_PREF_LOGGED_IN_USER_ID);
        mEraseOnLogoutKeys.add (PIO_PREF_SELECTED_PATIENT_ID);
        mEraseOnLogoutKeys.add (PIO_PREF_ACTIVE_TIMECARD_ID);
        mEraseOnLogoutKeys.add (PIO_PREF_LOGGED_IN_PRIMARY_SPONSOR);
        mEraseOnLogoutKeys.add (PIO_PREF_UPDATING_TASK);
        mEraseOnLogoutKeys.add (PIO_PREF_SESSION_TOKEN);
        mEraseOnLogoutKeys.add (PIO_PREF_HOME_SELECTED_TAB);
        mEraseOnLogoutKeys.add(PIO_PREF_INBOX_SELECTED_TAB);
        mEraseOnLogoutKeys.add(PIO_PREF_ACTIVE_NOTIFICATIONS);
        mEraseOnLogoutKeys.add(PIO_PREF_LAST_UNREAD_MESSAGE_ID);
        mEraseOnLogoutKeys.add(PIO_PREF_LAST_MESSAGE_ID);
        // Keys left out of this set survive logout: the server and content URLs, distributor and
        // sponsor ids, default access code, sort order, branding, launch data, hints, auto-logout
        // timestamp and the per-party message ids.
        mEraseOnLogoutKeys.add(PIO_SESSION_START_TIMESTAMP);
        
        // On first run the API URL is absent and the S_Prod_Server value is written. After
        // setApiUrl stores another server, isPresent() is true and the default is not applied
        // again.
        if (!getApiUrl().isPresent()) {
            setApiUrl (context.getString(R.string.S_Prod_Server));
        }
        if (!getContentSystemUrl().isPresent()) {
            setContentSystemUrl (mApplicationContext.getString (R.string.S_Content_System));
        }
        if (!getDistributorId().isPresent()) {
            setDistributorId (mApplicationContext.getString (R.string.distributorID));
        }
        if (!getDefaultAccessCode().isPresent()) {
            setDefaultAccessCode (mApplicationContext.getString (R.string.defaultAccessCode));
        }
    }

    /**
     * Must be called at logout time to delete all the anonymous preferences. This will wipe out
     * all credentials for the logged in user.
     */
    public void onLogout() {
        // Each key lives in its own file named after the key, so that file is opened and its one
        // entry removed. The loop also covers trends keys added by setSelectedTrendsTasks on this
        // instance. apply() updates memory at once and writes to disk in the background.
        for (String key : mEraseOnLogoutKeys) {
            SharedPreferences sharedPrefs = mApplicationContext.getSharedPreferences(key, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    // The Server to access
    public void setApiUrl (String apiUrl) {
        // As with every string setter here, null removes the entry. The getter then returns
        // absent, and the next Settings construction writes the default again.
        writeString(PIO_PREF_API_URL, apiUrl);
    }

    public Optional<String> getApiUrl () {
        return readString(PIO_PREF_API_URL);
    }


    // Base url for content system
    public void setContentSystemUrl (String contentSystemUrl) {
        writeString(PIO_PREF_CONTENT_SYSTEM_URL, contentSystemUrl);
    }

    public Optional<String> getContentSystemUrl () {
        return readString(PIO_PREF_CONTENT_SYSTEM_URL);
    }


    public void setDistributorId (String distributorId) {
        writeString(PIO_PREF_DISTRIBUTOR_ID, distributorId);
    }

    public Optional<String> getDistributorId () {
        return readString(PIO_PREF_DISTRIBUTOR_ID);
    }


    /**
     * Unlike the logged-in primary sponsor, the sponsor id is not in the erase set and stays after
     * logout.
     */
    public void setSponsorId (String sponsorId) {
        writeString(PIO_PREF_SPONSOR_ID, sponsorId);
    }

    public Optional<String> getSponsorId () {
        return readString(PIO_PREF_SPONSOR_ID);
    }


    // Username of the last login
    public void setUsername (String username) {
        // Cleared by onLogout together with the password and remember-me entries.
        writeString(PIO_PREF_USERNAME, username);
    }

    public Optional<String> getUsername () {
        return readString(PIO_PREF_USERNAME);
    }


    // Password
    public void setPassword (String password) {
        writeString(PIO_PREF_PASSWORD, password);
    }
    /**
     * Returns absent after onLogout, or when null was last written.
     */
    public Optional<String> getPassword () {
        return readString(PIO_PREF_PASSWORD);
    }


    // True if Remember Me was chosen on the login page
    public void setRememberMe (boolean rememberMe) {
        writeBoolean(PIO_PREF_REMEMBER_ME, rememberMe);
    }

    /**
     * Returns absent, not false, when never set, so callers must choose their own default.
     */
    public Optional<Boolean> getRememberMe () {
        return readBoolean(PIO_PREF_REMEMBER_ME);
    }


    // Number of attempts the user on the re-enter password dialog has tried
    public void setReenterPasswordAttempts (int num) {
        writeInteger(PIO_PREF_REENTER_PASSWORD_ATTEMPTS, num);
    }

    /**
     * Absent until first written; once set, the stored int comes back as is, including zero or
     * negatives.
     */
    public Optional<Integer> getReenterPasswordAttempts () {
        return readInteger(PIO_PREF_REENTER_PASSWORD_ATTEMPTS);
    }

    // True if the re-enter password dialog should be displayed.
    public void setShowReenterPassword (boolean showReenterPassword) {
        writeBoolean(PIO_PREF_SHOW_REENTER_PASSWORD, showReenterPassword);
    }

    public Optional<Boolean> getShowReenterPassword () {
        return readBoolean(PIO_PREF_SHOW_REENTER_PASSWORD);
    }


    // The id of the logged in user
    public void setLoggedInUserId (String userId) {
        writeString(PIO_PREF_LOGGED_IN_USER_ID, userId);
    }

    public Optional<String> getLoggedInUserId () {
        return readString(PIO_PREF_LOGGED_IN_USER_ID);
    }

    // The Primary Sponsor of the logged in user
    public void setLoggedInPrimarySponsor (String sponsor) {
        writeString(PIO_PREF_LOGGED_IN_PRIMARY_SPONSOR, sponsor);
    }

    public Optional<String> getLoggedInPrimarySponsor () {
        return readString(PIO_PREF_LOGGED_IN_PRIMARY_SPONSOR);
    }


    // The id of the user that the logged in caregiver is currently managing
    public void setSelectedPatientId (String patientId) {
        // Cleared on logout, so a new login starts with no stored patient id.
        writeString(PIO_PREF_SELECTED_PATIENT_ID, patientId);
    }

    public Optional<String> getSelectedPatientId () {
        return readString(PIO_PREF_SELECTED_PATIENT_ID);
    }


    // Which tab in the header of the home screen was last selected
    public void setHomeSelectedTab (String selectedTab) {
        writeString(PIO_PREF_HOME_SELECTED_TAB, selectedTab);
    }

    public Optional<String> getHomeSelectedTab () {
        return readString(PIO_PREF_HOME_SELECTED_TAB);
    }

    // Which tab in the header of the inbox screen was last selected
    public void setInboxSelectedTab (String selectedTab) {
        writeString(PIO_PREF_INBOX_SELECTED_TAB, selectedTab);
    }

    public Optional<String> getInboxSelectedTab () {
        return readString(PIO_PREF_INBOX_SELECTED_TAB);
    }

    // The sort order of the task list
    public void setTaskListSortOrder (String sortOrder) {
        // Not in the erase set, so the sort order carries over to the next login on this device.
        writeString(PIO_PREF_TASK_LIST_SORT_ORDER, sortOrder);
    }

    public Optional<String> getTaskListSortOrder () {
        return readString(PIO_PREF_TASK_LIST_SORT_ORDER);
    }

    // The session token
    public void setSessionToken (SessionToken token) {
        // Stored as the token's JSON text; null removes it through writeJSONable. Cleared on
        // logout.
        writeJSONable(PIO_PREF_SESSION_TOKEN, token);
    }

    /**
     * Builds a fresh SessionToken and fills it from the stored JSON. A missing value and text that
     * fails to parse both give absent, because readJSON returns null in either case.
     */
    public Optional<SessionToken> getSessionToken () {
        Optional<SessionToken> token;
        JSONObject json = readJSON(PIO_PREF_SESSION_TOKEN);
        if (json != null) {
            SessionToken param = new SessionToken();
            param.fromJSONObject(json);
            token = Optional.of(param);
        }
        else {
            token = Optional.absent();
        }
        return token;
    }


    // The most recently seen login page branding
    public void setLastSeenBranding (Branding branding) {
        // Not in the erase set, so the last branding stays available on the login screen after
        // logout.
        writeJSONable(PIO_PREF_LAST_SEEN_BRANDING, branding);
    }

    /**
     * Same pattern as getSessionToken: a new Branding filled by fromJSONObject, or absent.
     */
    public Optional<Branding> getLastSeenBranding () {
        Optional<Branding> branding;
        JSONObject json = readJSON(PIO_PREF_LAST_SEEN_BRANDING);
        if (json != null) {
            Branding param = new Branding();
            param.fromJSONObject(json);
            branding = Optional.of(param);
        } else {
            branding = Optional.absent();
        }
        return branding;
    }


    // The task that is being updated
    public void setUpdatingTask (Task task) {
        writeJSONable(PIO_PREF_UPDATING_TASK, task);
    }

    /**
     * A new Task is filled from the stored JSON, or absent is returned when nothing parseable is
     * stored; the entry is cleared on logout.
     */
    public Optional<Task> getUpdatingTask () {
        Optional<Task> param;
        JSONObject json = readJSON(PIO_PREF_UPDATING_TASK);
        if (json != null) {
            Task task = new Task();
            task.fromJSONObject(json);
            param = Optional.of(task);
        }
        else {
            param = Optional.absent();
        }
        return param;
    }


    // The active time card id if it exists
    public void setActiveTimeCardId (String param) {
        // Null removes the id, after which getActiveTimeCardId returns absent.
        writeString(PIO_PREF_ACTIVE_TIMECARD_ID, param);
    }

    public Optional<String> getActiveTimeCardId () {
        return readString(PIO_PREF_ACTIVE_TIMECARD_ID);
    }


    // Access code value to be used on login screen
    public void setDefaultAccessCode (String param) {
        // The constructor seeds this from the defaultAccessCode resource when missing, and it is
        // kept across logout.
        writeString(PIO_PREF_DEFAULT_ACCESS_CODE, param);
    }

    public Optional<String> getDefaultAccessCode () {
        return readString(PIO_PREF_DEFAULT_ACCESS_CODE);
    }


    // The last seen version of the app
    public void setLastSeenVersion (int versionNumber) {
        // Kept across logout; absent until first written.
        writeInteger(PIO_PREF_LAST_SEEN_VERSION, versionNumber);
    }

    public Optional<Integer> getLastSeenVersion () {
        return readInteger(PIO_PREF_LAST_SEEN_VERSION);
    }

    // The date/time that the app was last launched
    public void setLastLaunchDate(LocalDateTime localDateTime) {
        // Stored as LocalDateTime.toString() text; null removes it.
        writeLocalDateTime(PIO_PREF_LAUNCH_DATE, localDateTime);
    }

    // The timestamp after which an automatic logout will occur
    public void setAutoLogoutTimestamp (LocalDateTime authLogoutTimestamp) {
        // Not cleared by onLogout, so it stays stored until overwritten or set to null.
        writeLocalDateTime(PIO_AUTO_LOGOUT_TIMESTAMP, authLogoutTimestamp);
    }

    /**
     * Absent when unset, or when the stored text no longer parses as a LocalDateTime.
     */
    public Optional<LocalDateTime> getAutoLogoutTimestamp () {
        return readLocalDateTime(PIO_AUTO_LOGOUT_TIMESTAMP);
    }

    // The timestamp when the app was logged in after an automatic logout or a fresh install
    public void setSessionStartTimestamp (LocalDateTime authLogoutTimestamp) {
        // In the erase set, so onLogout removes it.
        writeLocalDateTime(PIO_SESSION_START_TIMESTAMP, authLogoutTimestamp);
    }

    public Optional<LocalDateTime> getSessionStartTimestamp () {
        return readLocalDateTime(PIO_SESSION_START_TIMESTAMP);
    }


    /**
     * The id of the oldest message from the specified contact.
     * @param presentParty Generally the user that is "logged in"
     * @param otherParty The other party that has sent messages to be read
     * @param messageId The oldest message's id
     */
    public void setOldestUnreadNotificationMessageId (MessagingParty presentParty, MessagingParty otherParty, String messageId) {
        writeString (generateOldestUnreadNotificationMessageIdKey(presentParty, otherParty), messageId);
    }

    public Optional<String> getOldestUnreadNotificationMessageId (MessagingParty presentParty, MessagingParty otherParty) {
        return readString (generateOldestUnreadNotificationMessageIdKey(presentParty, otherParty));
    }

    /**
     * The two ids are appended with no separator: a present party id "7" and other party id "42"
     * give "PIO_PREF_OLDEST_UNREAD_MESSAGE_ID_PREFIX_742". These per-pair keys are not in the
     * erase set. Passing a null party throws NullPointerException on getId().
     */
    private String generateOldestUnreadNotificationMessageIdKey (MessagingParty presentParty, MessagingParty otherParty) {
        return PIO_PREF_OLDEST_UNREAD_MESSAGE_ID_PREFIX + presentParty.getId() + otherParty.getId();
    }

    /**
     * The id of the newest message from the specified contact.
     * @param presentParty Generally the user that is "logged in"
     * @param otherParty The other party that has sent messages to be read
     * @param messageId The newest message's id
     */
    public void setNewestUnreadNotificationMessageId (MessagingParty presentParty, MessagingParty otherParty, String messageId) {
        writeString (generateNewestUnreadNotificationMessageIdKey(presentParty, otherParty), messageId);
    }

    public Optional<String> getNewestUnreadNotificationMessageId (MessagingParty presentParty, MessagingParty otherParty) {
        return readString (generateNewestUnreadNotificationMessageIdKey(presentParty, otherParty));
    }

    /**
     * Same scheme as the oldest-id key but with its own prefix, so the oldest and newest ids for
     * one pair live under separate keys and files.
     */
    private String generateNewestUnreadNotificationMessageIdKey (MessagingParty presentParty, MessagingParty otherParty) {
        return PIO_PREF_NEWEST_UNREAD_MESSAGE_ID_PREFIX + presentParty.getId() + otherParty.getId();
    }


    /**
     * The last unread message id that was seen
     * @param messageId If null then the stored id is removed
     */
    public void setLastSeenUnreadNotificationMessageId (String messageId) {
        writeString (PIO_PREF_LAST_UNREAD_MESSAGE_ID, messageId);
    }

    /**
     * Cleared on logout, unlike the per-pair oldest and newest ids.
     */
    public Optional<String> getLastSeenUnreadNotificationMessageId () {
        return readString(PIO_PREF_LAST_UNREAD_MESSAGE_ID);
    }


    /**
     * The last message id that was seen
     * @param messageId If null then the stored id is removed
     */
    public void setLastSeenNotificationMessageId (String messageId) {
        writeString (PIO_PREF_LAST_MESSAGE_ID, messageId);
    }

    public Optional<String> getLastSeenNotificationMessageId () {
        return readString(PIO_PREF_LAST_MESSAGE_ID);
    }


    // True if the "enable personal notifications" hint has been shown to the user
    public void setHintEnablePersonalNotificationsShown (boolean hintShown) {
        // The flag is not in the erase set, so it survives logout.
        writeBoolean(PIO_PREF_HINT_ENABLE_PERSONAL_NOTIFICATIONS_SHOWN, hintShown);
    }

    public Optional<Boolean> getHintEnablePersonalNotificationsShown () {
        return readBoolean(PIO_PREF_HINT_ENABLE_PERSONAL_NOTIFICATIONS_SHOWN);
    }

    // True if the shared care hint has been shown to the user
    public void setHintSharedCareShown (boolean hintShown) {
        writeBoolean(PIO_PREF_HINT_SHARED_CARE_SHOWN, hintShown);
    }

    public Optional<Boolean> getHintSharedCareShown () {
        // Guava's or(Optional) returns the stored value when present and Optional.of(false)
        // otherwise. This getter therefore never returns absent, unlike
        // getHintEnablePersonalNotificationsShown.
        return readBoolean(PIO_PREF_HINT_SHARED_CARE_SHOWN).or(Optional.of(false));
    }


    public void incrementLaunchCount () {
        // Reads the count (0 when never stored) and writes it back plus one: the first call stores
        // 1, the next 2. At Integer.MAX_VALUE the int addition wraps to Integer.MIN_VALUE.
        writeInteger(PIO_PREF_LAUNCH_COUNT, getLaunchCount().get() + 1);
    }

    public Optional<Integer> getLaunchCount () {
        // Defaults to 0 through or(), so get() on the result never throws.
        return readInteger(PIO_PREF_LAUNCH_COUNT).or(Optional.of(0));
    }


    /**
     * Absent when nothing is stored, and also when the last write was an empty set, because
     * writeStringSet removes the key for empty input.
     */
    public Optional<Set<String>> getSelectedTrendsTasks (String patientId) {
        return readStingSet(generateSelectedTrendsTasksIdKey(patientId));
    }

    /**
     * The set is stored per patient. Its key is then added to this instance's erase set; HashSet
     * ignores repeats, so calling this again for the same patient adds nothing new.
     */
    public void setSelectedTrendsTasks (String patientId, Set<String> tasks) {
        writeStringSet (generateSelectedTrendsTasksIdKey(patientId), tasks);

        // Make sure that these tasks get deleted at the next logout
        mEraseOnLogoutKeys.add(generateSelectedTrendsTasksIdKey(patientId));
    }

    private String generateSelectedTrendsTasksIdKey (String patientId) {
        // Java string concatenation gives "PIO_PREF_TRENDSp1" for patient "p1", and
        // "PIO_PREF_TRENDSnull" for a null id.
        return PIO_PREF_TRENDS + patientId;
    }


    /**
     * Always returns a present Optional. The directory is empty when nothing is stored or the JSON
     * fails to parse, and is filled from the stored JSON otherwise.
     */
    public Optional<ActiveNotificationDirectory> getActiveNotificationDirectory () {
        ActiveNotificationDirectory and = new ActiveNotificationDirectory();

        JSONObject json = readJSON(PIO_PREF_ACTIVE_NOTIFICATIONS);
        if (json != null) {
            and.fromJSONObject(json);
        }

        return Optional.of(and);
    }

    public void saveActiveNotificationDirectory (ActiveNotificationDirectory payload) {
        // Null removes the stored directory. The key is also in the erase set, so logout clears
        // it.
        if (payload == null) {
            writeJSONable(PIO_PREF_ACTIVE_NOTIFICATIONS, null);
        } else {
            writeJSONable(PIO_PREF_ACTIVE_NOTIFICATIONS, payload);
        }
    }

    //region Core

    private JSONObject readJSON (String key) {
        // Returns null, not absent, both for a missing key and for unparseable text. Parse errors
        // are logged through Timber and swallowed, so callers see the same result as an unset
        // value.
        Optional<String> val = readString(key);
        JSONObject json = null;
        if (val.isPresent()) {
            try {
                json = new JSONObject(val.get());
            }
            catch (Exception ex) {
                Timber.e(ex, "Exception parsing json");
            }
        }

        return json;
    }

    /**
     * Serialises through the model's toJSONObject. A null value, or a null object returned by
     * toJSONObject, removes the entry through writeString.
     */
    private void writeJSONable (String key, JSONable value) {
        if (value != null) {
            JSONObject json = value.toJSONObject();
            writeJSON(key, json);
        }
        else {
            writeString(key, null);
        }
    }

    private void writeJSON (String key, JSONObject value) {
        if (value != null) {
            String jsonString = value.toString();
            writeString(key, jsonString);
        }
        else {
            writeString(key, null);
        }
    }

    /**
     * Each key has its own file named after the key, so clear() only empties that one-key file
     * before the put or remove. Any earlier value under the key is dropped even if it was stored
     * as another type. apply() updates memory at once and saves in the background.
     */
    private void writeString (String key, String value) {
        SharedPreferences sharedPrefs = mApplicationContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.clear();
        if (value == null) {
            editor.remove(key);
        }
        else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    /**
     * Reads from the same per-key file. getString throws ClassCastException if the key was last
     * written as a non-string type by some other path.
     */
    private Optional<String> readString (String key) {
        SharedPreferences sharedPrefs = mApplicationContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        String val = sharedPrefs.getString(key, null);
        return (val != null) ? Optional.of(val) : Optional.absent();
    }

    private void writeStringSet (String key, Set<String> values) {
        SharedPreferences sharedPrefs = mApplicationContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.clear();
        // Null and empty sets both remove the key, so writing {} and then reading gives absent
        // rather than an empty set.
        if ((values == null) || (values.size() == 0)) {
            editor.remove(key);
        }
        else {
            editor.putStringSet(key, values);
        }
        editor.apply();
    }

    private Optional<Set<String>> readStingSet (String key) {
        SharedPreferences sharedPrefs = mApplicationContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        Set<String> val = sharedPrefs.getStringSet(key, null);
        return (val != null) ? Optional.of(val) : Optional.absent();
    }

    /**
     * The Integer is boxed so that null can remove the entry; int arguments from the setters
     * auto-box.
     */
    private void writeInteger (String key, Integer value) {
        SharedPreferences sharedPrefs = mApplicationContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.clear();
        if (value == null) {
            editor.remove(key);
        }
        else {
            editor.putInt(key, value);
        }
        editor.apply();
    }

    private Optional<Integer> readInteger (String key) {
        Optional<Integer> val;
        SharedPreferences sharedPrefs = mApplicationContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        // contains() is checked first so an unset key reads as absent. The -1 fallback passed to
        // getInt is never returned, because the key is known to exist.
        if (sharedPrefs.contains(key)) {
            val = Optional.of(sharedPrefs.getInt(key, -1));
        }
        else {
            val = Optional.absent();
        }
        return val;
    }

    private void writeBoolean (String key, Boolean value) {
        SharedPreferences sharedPrefs = mApplicationContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.clear();
        if (value == null) {
            editor.remove(key);
        }
        else {
            editor.putBoolean(key, value);
        }
        editor.apply();
    }

    private Optional<Boolean> readBoolean (String key) {
        Optional<Boolean> result;
        SharedPreferences sharedPrefs = mApplicationContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        // As in readInteger, contains() separates "unset" from a stored false, so the false
        // fallback is never returned.
        if (sharedPrefs.contains(key)) {
            result = Optional.of(sharedPrefs.getBoolean(key, false));
        }
        else {
            result = Optional.absent();
        }
        return result;
    }

    private void writeLocalDateTime (String key, LocalDateTime localDateTime) {
        SharedPreferences sharedPrefs = mApplicationContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.clear();
        if (localDateTime == null) {
            editor.remove(key);
        }
        else {
            // Stored as LocalDateTime.toString() text, which readLocalDateTime reads back with
            // LocalDateTime.parse.
            editor.putString(key, localDateTime.toString());
        }
        editor.apply();
    }

    private Optional<LocalDateTime> readLocalDateTime (String key) {
        Optional<LocalDateTime> result;
        SharedPreferences sharedPrefs = mApplicationContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        if (sharedPrefs.contains(key)) {
            // A parse failure, or a value stored as another type, is caught and yields absent
            // instead of throwing.
            try {
                result = Optional.of(LocalDateTime.parse(sharedPrefs.getString(key, null)));
            } catch (Exception ex) {
                result = Optional.absent();
            }
        }
        else {
            result = Optional.absent();
        }
        return result;
    }

    //endregion
}
