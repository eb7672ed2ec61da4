/*
 * Builds a settings and test-actions screen as a RecyclerView list in which each row is a small
 * data object, and the object's class decides the row's view type, layout and tap behaviour. For
 * push rows, a type string plus a flag decide this instead. The fragment creates one adapter, and
 * both onResume and pull-to-refresh make that adapter rebuild its rows from the current stored
 * settings before showing data. Some taps edit stored values, such as the server, distributor,
 * sponsor, access code, hint flags and session token, and then rebuild or redraw the rows. Other
 * taps fire test actions: a forced crash, notification bundles built locally and passed straight
 * to the notification handler, and marking conversations unread. User, schedule and inbox lookups
 * are RxJava observables cut to their first emission, with dialogs shown on the main thread.
 */
package co.dorsania.patientio.fragment;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.BrandableAdapter;
import co.dorsania.patientio.adapters.viewholders.DividerViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowHeaderViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowTextOneLineViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowTextTwoLineViewHolder;
import co.dorsania.patientio.branding.ui.BrandingEditText;
import co.dorsania.patientio.notifications.NotificationManager;
import co.dorsania.patientio.provider.MessageManager;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.Message;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.ScheduleDay;
import co.dorsania.patientio.sdk.model.SessionToken;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.AndroidUtils;
import co.dorsania.patientio.util.MessagingPartyUtils;
import co.dorsania.patientio.util.TaskUiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.javatuples.Pair;
import org.joda.time.LocalDate;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

import timber.log.Timber;

/**
 * Fragment that owns a single DebugSettingsAdapter and delegates list state (data, empty view,
 * refresh) to RecyclerViewStatesFragment. The adapter is kept in a field so refresh and resume can
 * ask it to rebuild its rows.
 */
public class DebugSettingsFragmentMaterial extends RecyclerViewStatesFragment {
    //--------------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------------
    public static DebugSettingsFragmentMaterial newInstance() {
        // Takes no arguments, so the fragment needs no Bundle and every instance starts the same
        // way.
        DebugSettingsFragmentMaterial fragment = new DebugSettingsFragmentMaterial();

        return fragment;
    }

    //--------------------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------------------
    private DebugSettingsAdapter mDebugSettingsAdapter;

    //--------------------------------------------------------------------------------
    // RecyclerViewStatesFragment Overrides
    //--------------------------------------------------------------------------------
    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        // Wraps the activity in the app theme so views inflated through the adapter's context get
        // the themed attributes. The adapter's constructor already builds a first row set, so
        // getItemCount is valid before onResume runs.
        mDebugSettingsAdapter = new DebugSettingsAdapter(new ContextThemeWrapper(getActivity(), R.style.AppTheme));

        return mDebugSettingsAdapter;
    }

    /**
     * Enables pull-to-refresh, which routes to onActionRefresh below.
     */
    @Override
    public boolean allowPullToRefresh() {
        return true;
    }

    /**
     * Re-reads every setting into a new row list. showData must follow so the base fragment swaps
     * from any loading or empty state to the list.
     */
    @Override
    public void onActionRefresh() {
        mDebugSettingsAdapter.buildRowSet();
        showData();
    }

    /**
     * Rebuilds on every resume, so values changed elsewhere, such as a login that sets the user
     * id, appear when the user returns to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        mDebugSettingsAdapter.buildRowSet();
        showData();
    }

    /**
     * Supplies the view the base fragment shows when it decides the list has no data, using the
     * given string resource as its text.
     */
    @Override
    protected EmptyViewManager createEmptyViewManager() {
        EmptyViewManager manager = new DefaultEmptyView(getString(R.string.S_No_Appointments));
        return manager;
    }

    //--------------------------------------------------------------------------------
    // Inner Classes
    //--------------------------------------------------------------------------------
    protected class DebugSettingsAdapter extends BrandableAdapter {
        //--------------------------------------------------------------------------------
        // Data Classes
        //--------------------------------------------------------------------------------
        private class DataServerSelection {
            /**
             * Snapshot of the API URL read when the rows were built. It may be null when no URL is
             * stored, and the bind step then shows the no-value text.
             */
            private String mSelectedEndpoint;

            private DataServerSelection(String selectedEndpoint) {
                mSelectedEndpoint = selectedEndpoint;
            }

            public String getSelectedEndpoint() {
                return mSelectedEndpoint;
            }
        }

        /**
         * Snapshot of the stored distributor id, null when absent, which shows as the no-value
         * text.
         */
        private class DataDistributorSelection {
            private String mSelectedDistributor;

            private DataDistributorSelection(String selectedDistributor) {
                mSelectedDistributor = selectedDistributor;
            }

            public String getSelectedDistributor() {
                return mSelectedDistributor;
            }
        }

        /**
         * Snapshot of the stored sponsor id, null when absent, which shows as the no-value text.
         */
        private class DataSponsorSelection {
            private String mSelectedSponsor;

            private DataSponsorSelection(String selectedSponsor) {
                mSelectedSponsor = selectedSponsor;
            }

            public String getSelectedSponsor() {
                return mSelectedSponsor;
            }
        }

        /**
         * Section title text, already resolved from a string resource when the row set is built.
         */
        private class DataHeader {
            private String mHeaderText;

            private DataHeader(String headerText) {
                mHeaderText = headerText;
            }

            public String getHeaderText() {
                return mHeaderText;
            }
        }

        /**
         * When true, the divider is drawn inset (used between rows of one section). When false, it
         * spans the full width (used between sections); DividerViewHolder.insetDivider applies
         * this.
         */
        private class DataDivider {
            private boolean mInset;

            private DataDivider(boolean inset) {
                mInset = inset;
            }

            public boolean isInset() {
                return mInset;
            }
        }

        /**
         * Read-only row showing a label and a value. When copyToClipboard is true and the value is
         * non-empty, tapping copies the value to the clipboard.
         */
        class DataTitleValue {
            private String mTitle;
            private String mValue;
            private boolean mCopyToClipboard;

            public DataTitleValue(String title, String value, boolean copyToClipboard) {
                mTitle = title;
                mValue = value;
                mCopyToClipboard = copyToClipboard;
            }

            public String getTitle() {
                return mTitle;
            }

            public String getValue() {
                return mValue;
            }

            public boolean isCopyToClipboard() {
                return mCopyToClipboard;
            }
        }

        /**
         * Describes a test-notification row. getItemViewType reads the pair of pushType and flag
         * to choose among the push view types, so the same string can produce different rows.
         */
        class DataPushType {
            private String mPushType;
            /**
             * Defaults to 0 when the one-argument constructor is used. For "TASK_ALERT", 1 means
             * single task; for "MESSAGE", 1 means clear last seen and 2 means resend all.
             */
            private int mFlag = 0;

            private DataPushType(String pushType) {
                mPushType = pushType;
            }

            private DataPushType(String pushType, int flag) {
                mPushType = pushType;
                mFlag = flag;
            }

            public int getFlag() {
                return mFlag;
            }

            public String getPushType() {
                return mPushType;
            }
        }

        /**
         * Marker with no state; its class alone maps to the force-crash row type.
         */
        private class DataForceCrash {

        }

        /**
         * When all is true the row marks every conversation unread; otherwise it opens a picker
         * for a single conversation.
         */
        private class DataMarkUnread {
            private boolean mAll;

            public DataMarkUnread(boolean all) {
                mAll = all;
            }

            public boolean isAll() {
                return mAll;
            }
        }

        /**
         * Row whose tap flips a stored value. Subclasses are anonymous classes in buildRowSet that
         * read and write Core.settings(), and the row shows getSettingValue as its second line.
         */
        abstract class DataSettingToggle {
            private String mTitle;

            public DataSettingToggle(String title) {
                mTitle = title;
            }

            public String getTitle() {
                return mTitle;
            }

            public abstract String getSettingValue();
            public abstract void toggleSetting();
        }

        /**
         * Row that edits a stored string in a dialog. Subclasses supply how to read, write and
         * restore the default, so the bind code needs no knowledge of the specific setting.
         */
        abstract class DataSettingString {
            private String mTitle;

            public DataSettingString(String title) {
                mTitle = title;
            }

            public String getTitle() {
                return mTitle;
            }

            public abstract String getValue();
            public abstract void writeValue(String newValue);
            public abstract void restoreDefault();
        }

        /**
         * Marker with no state; maps to the test analytics event row type.
         */
        private class DataTestAnalyticsEvent {

        }

        /**
         * Marker with no state; maps to the row that swaps in a random access token.
         */
        private class DataFudgeToken {

        }

        //--------------------------------------------------------------------------------
        // Fields
        //--------------------------------------------------------------------------------
        private ArrayList<Object> mRowSet = new ArrayList<>();
        /**
         * Themed context passed in by the fragment, used for inflation, resources, dialogs and the
         * notification handler.
         */
        private Context mContext;

        //--------------------------------------------------------------------------------
        // Constants
        //--------------------------------------------------------------------------------
        public static final int ROW_TYPE_SELECT_SERVER = 0;
        /**
         * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
         * onBindViewHolder. Each id must be distinct, and a new row class needs a mapping in all
         * three places.
         */
        public static final int ROW_TYPE_SELECT_DISTRIBUTOR = 1;
        public static final int ROW_TYPE_DATA_TITLE = 2;
        public static final int ROW_TYPE_PUSH_RAW = 3;
        public static final int ROW_TYPE_PUSH_TASKS = 4;
        public static final int ROW_TYPE_DATA_FORCE_CRASH = 5;
        public static final int ROW_TYPE_HEADER = 6;
        public static final int ROW_TYPE_DIV = 7;
        public static final int ROW_TYPE_PUSH_MESSAGES = 8;
        public static final int ROW_TYPE_PUSH_MESSAGES_CLEAR_LAST_SEEN = 9;
        public static final int ROW_TYPE_PUSH_MESSAGES_RESEND_ALL = 10;
        public static final int ROW_TYPE_MESSAGING_MARK_ALL_UNREAD = 11;
        public static final int ROW_TYPE_MESSAGING_MARK_ONE_UNREAD = 12;
        public static final int ROW_TYPE_PUSH_SINGLE_TASK = 13;
        public static final int ROW_TYPE_SETTINGS_TOGGLE = 14;
        public static final int ROW_TYPE_SETTINGS_STRING = 15;
        public static final int ROW_TYPE_TEST_ANALYTICS_EVENT = 16;
        public static final int ROW_TYPE_FUDGE_TOKEN = 17;
        public static final int ROW_TYPE_SELECT_SPONSOR = 18;

        /**
         * Builds rows immediately so the adapter has a complete list as soon as it is attached.
         * mContext must be assigned first because buildRowSet reads it for the access code default
         * and the version string.
         */
        public DebugSettingsAdapter(Context context) {
            super(context);

            mContext = context;
            buildRowSet();
        }

        /**
         * Builds a fresh list of row objects and replaces mRowSet in one assignment, then redraws
         * everything. Because each rebuild re-reads settings, any handler that changes a setting
         * shown in a snapshot row calls this again. Without a logged-in user the list has 28 rows:
         * 11 fixed rows through the access code, then one divider, a header and nine rows for
         * identity, then one divider, a header and seven rows for build info.
         */
        public void buildRowSet() {
            ArrayList<Object> rows = new ArrayList<>();

            // Optional values are turned into null with orNull. The selection rows treat null or
            // empty the same way when binding.
            rows.add(new DataServerSelection(Core.settings().getApiUrl().orNull()));
            rows.add(new DataDivider(false));
            rows.add(new DataDistributorSelection(Core.settings().getDistributorId().orNull()));
            rows.add(new DataDivider(false));
            rows.add(new DataSponsorSelection(Core.settings().getSponsorId().orNull()));
            rows.add(new DataDivider(false));

            // Tapping this row throws an exception straight from the click listener.
            rows.add(new DataForceCrash());

            rows.add(new DataDivider(false));
            rows.add(new DataTestAnalyticsEvent());
            rows.add(new DataDivider(false));
            // Access code editor. getValue falls back to an empty string when nothing is stored,
            // and restoreDefault writes the value from the defaultAccessCode string resource
            // rather than clearing it.
            rows.add(new DataSettingString(getString(R.string.S_Access_Code)) {
                @Override
                public String getValue() {
                    return Core.settings().getDefaultAccessCode().or("");
                }

                @Override
                public void writeValue(String newValue) {
                    Core.settings().setDefaultAccessCode(newValue);
                }

                @Override
                public void restoreDefault() {
                    Core.settings().setDefaultAccessCode(mContext.getString(R.string.defaultAccessCode));
                }
            });

            // Read once here and reused by both login checks below, so the two sections always
            // agree about whether a user is logged in.
            String userId = Core.settings().getLoggedInUserId().orNull();

            // Session-token, notification and messaging rows are added only when a user id is
            // stored. Their handlers call getLoggedInUserId().get() or pass the id on, which
            // relies on that id being present.
            if (!TextUtils.isEmpty(userId)) {
                rows.add(new DataDivider(false));

                rows.add(new DataHeader(getString(R.string.S_Session_Token)));
                rows.add(new DataFudgeToken());

                rows.add(new DataDivider(false));
                rows.add(new DataHeader(getString(R.string.S_Test_Notifications)));

                // Each DataPushType string and flag pair becomes its own row type. This section
                // builds raw, task alert, single task, message, message clear-last-seen and
                // message resend-all rows in that order.
                rows.add(new DataPushType("RAW"));
                rows.add(new DataDivider(true));
                rows.add(new DataPushType("TASK_ALERT"));
                rows.add(new DataDivider(true));
                // Flag 1 on "TASK_ALERT" selects the single-task row, which lets the user pick one
                // of today's tasks.
                rows.add(new DataPushType("TASK_ALERT", 1));

                rows.add(new DataDivider(true));
                rows.add(new DataPushType("MESSAGE"));
                rows.add(new DataDivider(true));
                rows.add(new DataPushType("MESSAGE", 1));
                rows.add(new DataDivider(true));
                rows.add(new DataPushType("MESSAGE", 2));

                rows.add(new DataDivider(false));
                rows.add(new DataHeader(getString(R.string.S_Messaging)));
                // false gives the mark-one-unread picker row and true, two lines down, gives the
                // mark-all row.
                rows.add(new DataMarkUnread(false));
                rows.add(new DataDivider(true));
                rows.add(new DataMarkUnread(true));
            }

            // Collected separately so the section header is added only when at least one toggle
            // exists. With no logged-in user the list stays empty and the whole section is
            // skipped.
            List<Object> rowsToggleSettings = new ArrayList<>();

            if (!TextUtils.isEmpty(userId)) {
                rowsToggleSettings.add(new DataSettingToggle(getString(R.string.S_Toggle_Setting_Helpful_Tip_Show_Health_Data)) {
                    @Override
                    public String getSettingValue() {
                        // Absent values read as false, and String.valueOf turns the boolean into
                        // "true" or "false" for the second text line.
                        return "" + String.valueOf(Core.settings().getHintEnablePersonalNotificationsShown().or(false));
                    }

                    @Override
                    public void toggleSetting() {
                        // Reads with the same false default before negating. An unset flag
                        // therefore becomes true on the first tap.
                        Core.settings().setHintEnablePersonalNotificationsShown(!Core.settings().getHintEnablePersonalNotificationsShown().or(false));
                    }
                });
                rowsToggleSettings.add(new DataDivider(true));
                rowsToggleSettings.add(new DataSettingToggle(getString(R.string.S_Toggle_Setting_Helpful_Tip_Share_Care)) {
                    @Override
                    public String getSettingValue() {
                        return "" + String.valueOf(Core.settings().getHintSharedCareShown().or(false));
                    }

                    @Override
                    public void toggleSetting() {
                        Core.settings().setHintSharedCareShown(!Core.settings().getHintSharedCareShown().or(false));
                    }
                });
            }

            // Adds the divider and header only before a non-empty toggle list, so the header never
            // appears without rows under it.
            if (rowsToggleSettings.size() > 0) {
                rows.add(new DataDivider(false));
                rows.add(new DataHeader(getString(R.string.S_Toggle_Settings)));
                rows.addAll(rowsToggleSettings);
            }

            rows.add(new DataDivider(false));

            rows.add(new DataHeader(getString(R.string.S_Identity_Information)));
            // Identity rows allow copying, so ids can be taken off the device from the row. Null
            // values show the no-value text and get no click listener.
            rows.add(new DataTitleValue(
                    getString(R.string.S_Logged_In_User_Id),
                    Core.settings().getLoggedInUserId().orNull(),
                    true));
            rows.add(new DataDivider(true));
            rows.add(new DataTitleValue(
                    getString(R.string.S_Selected_Patient_Id),
                    Core.settings().getSelectedPatientId().orNull(),
                    true));
            rows.add(new DataDivider(true));
            rows.add(new DataTitleValue(
                    getString(R.string.S_Logged_In_Primary_Sponsor_Id),
                    Core.settings().getLoggedInPrimarySponsor().orNull(),
                    true));
            rows.add(new DataDivider(true));
            // Reads the "registrationID" key directly from the default shared preferences rather
            // than through Core.settings().
            rows.add(new DataTitleValue(
                    getString(R.string.S_Gcm_Id),
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("registrationID", null),
                    true));
            rows.add(new DataDivider(true));
            // Shows only the access token string of the stored session token, or null when no
            // token is stored.
            rows.add(new DataTitleValue(
                    getString(R.string.S_Session_Token),
                    Core.settings().getSessionToken().isPresent() ? Core.settings().getSessionToken().get().getAccessToken() : null,
                    true));

            rows.add(new DataDivider(false));

            rows.add(new DataHeader(getString(R.string.S_Build_Information)));
            // Build rows pass fixed "false" strings with copying turned off, so these rows do not
            // respond to taps.
            rows.add(new DataTitleValue(
                    getString(R.string.S_Logging_Enabled),
                    "false",
                    false));
            rows.add(new DataDivider(true));
            rows.add(new DataTitleValue(
                    getString(R.string.S_Distribution_Build),
                    "false",
                    false));
            rows.add(new DataDivider(true));
            rows.add(new DataTitleValue(
                    getString(R.string.S_Debug_Build),
                    "false",
                    false));
            rows.add(new DataDivider(true));
            // The build number row allows copying, and AndroidUtils supplies its text from
            // mContext.
            rows.add(new DataTitleValue(
                    getString(R.string.S_Build_Number),
                    AndroidUtils.getVersionString(mContext),
                    true));

            // Swapping in the new list and then notifyDataSetChanged keeps positions and view
            // types consistent. Editing mRowSet in place without a notify would leave the
            // RecyclerView out of sync.
            mRowSet = rows;
            // Full refresh because rows can appear or disappear when login state changes between
            // builds.
            notifyDataSetChanged();
        }

        //--------------------------------------------------------------------------------
        // Adapter Overrides
        //--------------------------------------------------------------------------------
        @Override
        public void onBranding(Branding branding) {
            //No-op
        }

        /**
         * Picks a layout and holder class for each view type. Several types share a holder class,
         * and the bind step casts to the matching class, so a type moved to another layout here
         * must also match the cast in onBindViewHolder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case ROW_TYPE_DATA_FORCE_CRASH: {
                    View v = LayoutInflater.from(mContext).inflate(R.layout.row_composite_one_line, viewGroup, false);
                    holder = new RowTextOneLineViewHolder(v);
                    break;
                }
                // Sponsor, distributor and server share the two-line layout: a title and the
                // current value.
                case ROW_TYPE_SELECT_SPONSOR:
                case ROW_TYPE_SELECT_DISTRIBUTOR:
                case ROW_TYPE_SELECT_SERVER: {
                    View v = LayoutInflater.from(mContext).inflate(R.layout.row_composite_two_line, viewGroup, false);
                    holder = new RowTextTwoLineViewHolder(v);
                    break;
                }
                // Title-value rows and toggles use the inset two-line layout, which lines them up
                // with the inset dividers between them.
                case ROW_TYPE_DATA_TITLE:
                case ROW_TYPE_SETTINGS_TOGGLE:
                {
                    View v = LayoutInflater.from(mContext).inflate(R.layout.row_composite_two_line_inset, viewGroup, false);
                    holder = new RowTextTwoLineViewHolder(v);
                    break;
                }
                // All test-notification and mark-unread rows are single-line inset rows with only
                // a label and a click action.
                case ROW_TYPE_PUSH_TASKS:
                case ROW_TYPE_PUSH_RAW:
                case ROW_TYPE_PUSH_MESSAGES:
                case ROW_TYPE_PUSH_MESSAGES_CLEAR_LAST_SEEN:
                case ROW_TYPE_PUSH_MESSAGES_RESEND_ALL:
                case ROW_TYPE_MESSAGING_MARK_ALL_UNREAD:
                case ROW_TYPE_MESSAGING_MARK_ONE_UNREAD:
                case ROW_TYPE_PUSH_SINGLE_TASK:
                {
                    View v = LayoutInflater.from(mContext).inflate(R.layout.row_composite_one_line_inset, viewGroup, false);
                    holder = new RowTextOneLineViewHolder(v);
                    break;
                }
                case ROW_TYPE_HEADER: {
                    View v = LayoutInflater.from(mContext).inflate(R.layout.list_view_row_section_header, viewGroup, false);
                    holder = new RowHeaderViewHolder(v);
                    break;
                }
                case ROW_TYPE_DIV: {
                    View v = LayoutInflater.from(mContext).inflate(R.layout.list_view_row_divider, viewGroup, false);
                    holder = new DividerViewHolder(v);
                    break;
                }
                case ROW_TYPE_SETTINGS_STRING: {
                    View v = LayoutInflater.from(mContext).inflate(R.layout.row_composite_two_line, viewGroup, false);
                    holder = new RowTextTwoLineViewHolder(v);
                    break;
                }
                case ROW_TYPE_TEST_ANALYTICS_EVENT:
                case ROW_TYPE_FUDGE_TOKEN:
                {
                    View v = LayoutInflater.from(mContext).inflate(R.layout.row_composite_one_line, viewGroup, false);
                    holder = new RowTextOneLineViewHolder(v);
                    break;
                }
                // A type with no case, including the -1 that getItemViewType returns for an
                // unknown row object, leaves holder null.
                default:
                    break;
            }

            // The holder returned here is reused by RecyclerView for any later row of the same
            // view type.
            return holder;
        }

        /**
         * Recomputes the row's view type, casts the row object and holder to match, sets text and
         * attaches a click listener. Holders are recycled, so each case sets every listener it
         * needs. Lambdas capture the row object and the position that were current at bind time.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Uses the same mapping as onCreateViewHolder, so the casts below line up with the
            // holder classes created there.
            int type = getItemViewType(position);

            switch (type) {
                case ROW_TYPE_PUSH_RAW: {
                    final DataPushType data = (DataPushType) mRowSet.get(position);
                    RowTextOneLineViewHolder vh = (RowTextOneLineViewHolder) holder;

                    vh.mTextOne.setText(R.string.S_Notification_Type_Raw);
                    // Opens a dialog with a text field, and on OK builds a base notification
                    // bundle from the typed text as if a push had arrived.
                    vh.itemView.setOnClickListener(v -> {
                        final BrandingEditText rawMessageEt = new BrandingEditText(mContext);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.S_Notification_Type_Raw)
                                .setView(rawMessageEt)
                                .setPositiveButton(R.string.S_OK, (i, which) -> {
                                    // Empty input does nothing and the dialog just closes. No
                                    // bundle is built for an empty message.
                                    if (!TextUtils.isEmpty(rawMessageEt.getText())) {
                                        Bundle b = NotificationManager.NotificationHandler.generateBaseNotificationBundle(
                                                rawMessageEt.getText().toString(),
                                                Core.settings().getLoggedInUserId().orNull(),
                                                data.getPushType(), false);

                                        NotificationManager.NotificationHandler notificationHandler = new NotificationManager.NotificationHandler();
                                        // Calls the handler's onReceive directly with the local
                                        // bundle, so the app's normal push handling path runs
                                        // without any server involvement.
                                        notificationHandler.onReceive(mContext, b);
                                    }
                                })
                                .setNegativeButton(R.string.S_Cancel, (i, which) -> i.dismiss());
                        builder.create().show();
                    });
                    break;
                }
                case ROW_TYPE_PUSH_TASKS: {
                    final DataPushType data = (DataPushType) mRowSet.get(position);
                    RowTextOneLineViewHolder vh = (RowTextOneLineViewHolder) holder;

                    vh.mTextOne.setText(R.string.S_Notification_Type_Task_Alert);
                    vh.itemView.setOnClickListener(v -> {
                        // Sends a fixed task-alert text through the same handler path with the
                        // "TASK_ALERT" push type.
                        Bundle b = NotificationManager.NotificationHandler.generateBaseNotificationBundle(
                                "You have # tasks to complete today!",
                                Core.settings().getLoggedInUserId().orNull(),
                                data.getPushType(), false);

                        NotificationManager.NotificationHandler notificationHandler = new NotificationManager.NotificationHandler();
                        notificationHandler.onReceive(mContext, b);
                    });
                    break;
                }
                case ROW_TYPE_PUSH_SINGLE_TASK: {
                    final DataPushType data = (DataPushType) mRowSet.get(position);
                    RowTextOneLineViewHolder vh = (RowTextOneLineViewHolder) holder;

                    vh.mTextOne.setText(R.string.S_Notification_Type_Single_Task_Alert);
                    vh.itemView.setOnClickListener(v -> {
                        // Passes the logged-in user id as the patient id for the schedule lookup,
                        // so the tasks come from the user's own schedule.
                        actionShowSingleTaskNotification(mContext, Core.settings().getLoggedInUserId().orNull());
                    });
                    break;
                }
                case ROW_TYPE_MESSAGING_MARK_ALL_UNREAD: {
                    final RowTextOneLineViewHolder vh = (RowTextOneLineViewHolder) holder;

                    vh.mTextOne.setText(R.string.S_Mark_All_Unread);
                    vh.itemView.setOnClickListener(v -> {
                        // Takes only the first user emission so the listener runs once per tap.
                        // observeOn moves the inbox updates onto the main thread.
                        Core.data().getUser(Core.settings().getLoggedInUserId().get()).asObservable()
                                .take(1)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(user -> {
                                    final MessagingParty party = MessagingPartyUtils.getMessagingPartyForUser(user);
                                    List<MessageManager> messages = Core.inbox().conversations(party).getMessageManagers();

                                    for (MessageManager messageManager : messages) {
                                        // Flags every conversation of the user's messaging party
                                        // as unread. No notification is built here.
                                        Core.inbox().conversations(party).updateConversationUnreadState(messageManager.getOtherMessagingParty(), true);
                                    }
                                }, throwable -> {
                                    Timber.e(throwable, "Failure in ROW_TYPE_MESSAGING_MARK_ALL_UNREAD");
                                });
                    });
                    break;
                }
                case ROW_TYPE_MESSAGING_MARK_ONE_UNREAD: {
                    final RowTextOneLineViewHolder vh = (RowTextOneLineViewHolder) holder;

                    vh.mTextOne.setText(R.string.S_Mark_Unread);
                    vh.itemView.setOnClickListener(v -> {
                        // Opens a picker of conversations and marks only the chosen one unread.
                        actionMarkUnreadOne();
                    });
                    break;
                }
                case ROW_TYPE_PUSH_MESSAGES: {
                    final DataPushType data = (DataPushType) mRowSet.get(position);
                    RowTextOneLineViewHolder vh = (RowTextOneLineViewHolder) holder;

                    vh.mTextOne.setText(R.string.S_Notification_Type_Message);
                    vh.itemView.setOnClickListener(v -> {
                        // false, false sends one notification for the newest incoming message and
                        // leaves the stored last-seen id unchanged.
                        actionShowMessagingNotification(false, false);
                    });
                    break;
                }
                case ROW_TYPE_PUSH_MESSAGES_CLEAR_LAST_SEEN: {
                    final DataPushType data = (DataPushType) mRowSet.get(position);
                    RowTextOneLineViewHolder vh = (RowTextOneLineViewHolder) holder;

                    vh.mTextOne.setText(R.string.S_Notification_Type_Message_Clear_Last_Read);
                    vh.itemView.setOnClickListener(v -> {
                        // Writes the stored oldest-unread id before sending one notification for
                        // the newest message.
                        actionShowMessagingNotification(true, false);
                    });
                    break;
                }
                case ROW_TYPE_PUSH_MESSAGES_RESEND_ALL: {
                    final DataPushType data = (DataPushType) mRowSet.get(position);
                    RowTextOneLineViewHolder vh = (RowTextOneLineViewHolder) holder;

                    vh.mTextOne.setText(R.string.S_Notification_Type_Message_Resend_All);
                    vh.itemView.setOnClickListener(v -> {
                        // Writes the oldest-unread id and then replays every message in the
                        // conversation as notifications, one per second.
                        actionShowMessagingNotification(true, true);
                    });
                    break;
                }
                case ROW_TYPE_SELECT_DISTRIBUTOR: {
                    final DataDistributorSelection data = (DataDistributorSelection) mRowSet.get(position);
                    RowTextTwoLineViewHolder vh = (RowTextTwoLineViewHolder) holder;

                    vh.mTextOne.setText(R.string.S_Select_Distributor);
                    // Null or empty ids both fall back to the no-value string resource.
                    if (!TextUtils.isEmpty(data.getSelectedDistributor())) {
                        vh.mTextTwo.setText(data.getSelectedDistributor());
                    } else {
                        vh.mTextTwo.setText(R.string.S_No_Value);
                    }

                    vh.itemView.setOnClickListener(v -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.S_Select_Distributor)
                                .setItems(R.array.distributor_names, (i, which) -> {
                                    // The tapped index into distributor_names is used with the
                                    // distributors values array. The two arrays must stay the same
                                    // length and order, or the wrong id is saved or an index error
                                    // occurs.
                                    String[] values = mContext.getResources().getStringArray(R.array.distributors);

                                    // Saves the choice before validating, so the validity check
                                    // below reads the new value from settings.
                                    Core.settings().setDistributorId(values[which]);

                                    // If ServerUtils rejects the newly stored distributor, it is
                                    // reset through ServerUtils.
                                    if (!ServerUtils.distributorIsValid(getActivity())) {
                                        ServerUtils.resetDistributor(getActivity());
                                    }

                                    // Observers are notified after any reset, so they see the
                                    // final stored distributor.
                                    ServerUtils.notifyObserversOfDistributorChange();

                                    // Rebuilds so the selection row's snapshot shows the new
                                    // value.
                                    buildRowSet();
                                });
                        builder.create().show();
                    });
                    break;
                }
                case ROW_TYPE_SELECT_SPONSOR: {
                    final DataSponsorSelection data = (DataSponsorSelection) mRowSet.get(position);
                    RowTextTwoLineViewHolder vh = (RowTextTwoLineViewHolder) holder;

                    vh.mTextOne.setText(R.string.S_Select_Sponsor);
                    if (!TextUtils.isEmpty(data.getSelectedSponsor())) {
                        vh.mTextTwo.setText(data.getSelectedSponsor());
                    } else {
                        vh.mTextTwo.setText(R.string.S_No_Value);
                    }

                    vh.itemView.setOnClickListener(v -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.S_Select_Sponsor)
                                .setItems(R.array.sponsor_names, (i, which) -> {
                                    // Same parallel-array lookup as the distributor picker:
                                    // sponsor_names gives the labels and sponsors gives the stored
                                    // ids.
                                    String[] values = mContext.getResources().getStringArray(R.array.sponsors);

                                    // Stores the sponsor with no validation or observer
                                    // notification, unlike the server and distributor pickers.
                                    Core.settings().setSponsorId(values[which]);

                                    buildRowSet();
                                });
                        builder.create().show();
                    });
                    break;
                }
                case ROW_TYPE_SELECT_SERVER: {
                    final DataServerSelection data = (DataServerSelection) mRowSet.get(position);
                    RowTextTwoLineViewHolder vh = (RowTextTwoLineViewHolder) holder;

                    vh.mTextOne.setText(R.string.S_Select_Server);
                    if (!TextUtils.isEmpty(data.getSelectedEndpoint())) {
                        vh.mTextTwo.setText(data.getSelectedEndpoint());
                    } else {
                        vh.mTextTwo.setText(R.string.S_No_Value);
                    }

                    vh.itemView.setOnClickListener(v -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.S_Select_Server)
                                .setItems(R.array.server_names, (i, which) -> {
                                    // Label index maps into the servers array of URLs, which must
                                    // match server_names in length and order.
                                    String[] values = mContext.getResources().getStringArray(R.array.servers);

                                    Core.settings().setApiUrl(values[which]);

                                    // Validation runs on the stored URL, and an invalid one is
                                    // reset by ServerUtils before observers are told.
                                    if (!ServerUtils.endpointIsValid(getActivity())) {
                                        ServerUtils.resetEndpointUrl(getActivity());
                                    }

                                    ServerUtils.notifyObserversOfEndpointChange();

                                    // Rebuild refreshes the server row and also the identity rows,
                                    // which re-read settings.
                                    buildRowSet();
                                });
                        builder.create().show();
                    });
                    break;
                }
                case ROW_TYPE_DATA_TITLE: {
                    final DataTitleValue data = (DataTitleValue) mRowSet.get(position);
                    RowTextTwoLineViewHolder vh = (RowTextTwoLineViewHolder) holder;

                    vh.mTextOne.setText(data.getTitle());
                    // Clears any listener left by the previous row this recycled holder showed, so
                    // empty or non-copyable rows do not copy a stale value.
                    vh.itemView.setOnClickListener(null);
                    if (!TextUtils.isEmpty(data.getValue())) {
                        vh.mTextTwo.setText(data.getValue());
                        if (data.isCopyToClipboard()) {
                            // Copies the plain-text value under the clip label "rowvalue" and
                            // shows a toast built from the row title.
                            vh.itemView.setOnClickListener(v -> {
                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("rowvalue", data.getValue());
                                clipboard.setPrimaryClip(clip);

                                Toast.makeText(mContext, mContext.getString(R.string.S_Copied_To_Clipboard_Template, data.getTitle()), Toast.LENGTH_SHORT).show();
                            });
                        }
                    } else {
                        vh.mTextTwo.setText(R.string.S_No_Value);
                    }
                    break;
                }
                case ROW_TYPE_SETTINGS_TOGGLE: {
                    RowTextTwoLineViewHolder vh = (RowTextTwoLineViewHolder) holder;
                    final DataSettingToggle dataSettingToggle = (DataSettingToggle) mRowSet.get(position);

                    vh.mTextOne.setText(dataSettingToggle.getTitle());
                    // Shows the current value as "true" or "false" by asking the setting each time
                    // the row binds.
                    vh.mTextTwo.setText(dataSettingToggle.getSettingValue());

                    vh.itemView.setOnClickListener(v -> {
                        dataSettingToggle.toggleSetting();
                        // Redraws only this row, which re-runs the bind and reads the flipped
                        // value back from settings.
                        notifyItemChanged(position);
                    });
                    break;
                }
                case ROW_TYPE_SETTINGS_STRING: {
                    RowTextTwoLineViewHolder vh = (RowTextTwoLineViewHolder) holder;
                    final DataSettingString dataSettingString = (DataSettingString) mRowSet.get(position);

                    vh.mTextOne.setText(dataSettingString.getTitle());
                    vh.mTextTwo.setText(dataSettingString.getValue());

                    vh.itemView.setOnClickListener(v -> {
                        // The dialog is pre-filled with the current value. OK saves whatever text
                        // is in the field, including an empty string; Cancel does nothing; the
                        // neutral button restores the default.
                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

                        alert.setMessage(dataSettingString.getTitle());

                        final BrandingEditText et = new BrandingEditText(mContext);
                        et.setHint(dataSettingString.getTitle());
                        et.setText(dataSettingString.getValue());
                        alert.setView(et);

                        alert.setPositiveButton(mContext.getString(R.string.S_OK), (dialog, whichButton) -> {
                            // Redrawing this position after the write makes the second line read
                            // the saved value through getValue.
                            dataSettingString.writeValue(et.getText().toString());
                            notifyItemChanged(position);
                        });

                        alert.setNegativeButton(mContext.getString(R.string.S_Cancel), null);
                        // Restore writes the default through the row's restoreDefault and redraws
                        // the row so the new value is shown.
                        alert.setNeutralButton("Restore Default", (dialog, which) -> {
                            dataSettingString.restoreDefault();
                            notifyItemChanged(position);
                        });

                        alert.show();
                    });
                    break;
                }
                case ROW_TYPE_DIV: {
                    final DataDivider data = (DataDivider) mRowSet.get(position);
                    DividerViewHolder vh = (DividerViewHolder) holder;

                    // Applies the inset flag from the row data on each bind, since recycled
                    // divider holders may have shown the other style.
                    vh.insetDivider(mContext, data.isInset());
                    break;
                }
                case ROW_TYPE_HEADER: {
                    final DataHeader data = (DataHeader) mRowSet.get(position);
                    RowHeaderViewHolder vh = (RowHeaderViewHolder) holder;

                    vh.mTextView.setText(data.getHeaderText());
                    break;
                }
                case ROW_TYPE_DATA_FORCE_CRASH: {
                    RowTextOneLineViewHolder vh = (RowTextOneLineViewHolder) holder;
                    vh.mTextOne.setText(R.string.S_Force_Crash);

                    vh.itemView.setOnClickListener(v -> {
                        // The exception is thrown inside the click callback on the main thread,
                        // with the force-crash string as its message.
                        throw new RuntimeException(getString(R.string.S_Force_Crash));
                    });

                    break;
                }
                case ROW_TYPE_TEST_ANALYTICS_EVENT: {
                    RowTextOneLineViewHolder vh = (RowTextOneLineViewHolder) holder;
                    vh.mTextOne.setText(R.string.S_Test_Analytics_Event);

                    vh.itemView.setOnClickListener(v -> {

                        Toast.makeText(getActivity(), getString(R.string.S_Test_Analytics_Event_Fired), Toast.LENGTH_SHORT).show();
                    });

                    break;
                }
                case ROW_TYPE_FUDGE_TOKEN: {
                    RowTextOneLineViewHolder vh = (RowTextOneLineViewHolder) holder;
                    vh.mTextOne.setText(R.string.S_Fudge_Token);

                    vh.itemView.setOnClickListener(v -> {
                        // Acts only when the session router already has a token; otherwise the tap
                        // does nothing.
                        if (Core.session().getSessionTokenRouter().getLastValue().isPresent()) {
                            SessionToken sessionToken = Core.session().getSessionTokenRouter().getLastValue().get();
                            // Replaces just the access token with a random UUID string and keeps
                            // the other token fields.
                            sessionToken.setAccessToken(UUID.randomUUID().toString());

                            // Pushes the changed token to router subscribers and also persists it,
                            // so both the live session and stored settings hold the new value.
                            Core.session().getSessionTokenRouter().injectData(sessionToken);
                            Core.settings().setSessionToken(sessionToken);
                        }
                    });

                    break;
                }
            }
        }

        /**
         * Fetches the patient's schedule once, lists today's tasks in a dialog, and after a pick
         * builds and shows a health-data notification for that task. Each stage logs its own
         * failure through Timber.
         */
        private void actionShowSingleTaskNotification(Context context, final String patientId) {
            // take(1) limits this to one dialog per tap even if the schedule observable emits
            // again later.
            Core.data().getSchedule(patientId).asObservable()
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(schedule -> {
                        LocalDate currentTime = LocalDate.now();
                        // Looks up the ScheduleDay for today's local date; a null result is
                        // handled just below.
                        ScheduleDay scheduleDay = schedule.getScheduleDay(currentTime);

                        // No dialog is shown when today has no schedule day or no tasks; the tap
                        // then has no visible effect.
                        if (scheduleDay != null && scheduleDay.getTasks() != null && scheduleDay.getTasks().size() > 0) {
                            ArrayList<CharSequence> taskNames = new ArrayList<>();
                            // Parallel to taskNames, so the dialog's index selects the matching
                            // Task object.
                            final ArrayList<Task> tasks = new ArrayList<Task>();

                            for (Task task : scheduleDay.getTasks()) {
                                taskNames.add(task.getName());
                                tasks.add(task);
                            }

                            CharSequence[] items = new CharSequence[taskNames.size()];
                            taskNames.toArray(items);

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.S_Tasks);

                            // A day that passes the check above has at least one task, so items is
                            // non-empty here and the item list is used.
                            if (items.length > 0) {
                                builder.setItems(items, (i, which) -> {
                                    final Task task = tasks.get(which);

                                    // The user is fetched again with take(1), with no observeOn,
                                    // so the notification work runs on whatever thread the user
                                    // observable emits on.
                                    Core.data().getUser(patientId).asObservable()
                                            .take(1)
                                            .subscribe(user -> {
                                                // Loads the task's icon as a large bitmap tinted
                                                // with the notification colour and white. The
                                                // optional result becomes null with orNull when no
                                                // bitmap is available.
                                                NotificationManager.loadLargeIconBitmap(context, TaskUiUtils.getTaskIconResForTask(task), NotificationManager.getNotificationColor(context), Color.WHITE)
                                                        .flatMap(iconBitmapOpt -> {
                                                            Pair<Integer, Notification> notification = NotificationManager.generateHealthDataTaskNotification(context, user, task, scheduleDay,
                                                                    iconBitmapOpt.orNull(), null, true);

                                                            // A null notification from the generator is turned
                                                            // into an empty observable, so the subscriber below
                                                            // never gets a null pair.
                                                            if (notification != null) {
                                                                return Observable.just(notification);
                                                            } else {
                                                                return Observable.empty();
                                                            }
                                                        })
                                                        .subscribe(result -> {
                                                            // The pair's first value is the notification id and
                                                            // the second is the Notification itself.
                                                            NotificationManager.showNotification(context, result.getValue0(), result.getValue1());

                                                        }, throwable -> {
                                                            Timber.e(throwable, "Failure in actionShowSingleTaskNotification");
                                                        });
                                            }, throwable -> {
                                                Timber.e(throwable, "Failure in actionShowSingleTaskNotification");
                                            });
                                });
                            } else {
                                builder.setMessage("You must have at least one conversation in your private inbox where the most recent message is from the other party.");
                            }

                            builder.create().show();
                        }
                    }, throwable -> {
                        Timber.e(throwable, "Failure in actionShowSingleTaskNotification");
                    });
        }

        /**
         * Lists the conversations whose newest message came from someone other than the user.
         * Picking one sets that conversation's unread state to true.
         */
        private void actionMarkUnreadOne() {
            // get() on the user id relies on this row being built only for a logged-in user.
            Core.data().getUser(Core.settings().getLoggedInUserId().get()).asObservable()
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(user -> {
                        final MessagingParty party = MessagingPartyUtils.getMessagingPartyForUser(user);
                        List<MessageManager> messages = Core.inbox().conversations(party).getMessageManagers();
                        ArrayList<CharSequence> otherPartyNames = new ArrayList<>();
                        ArrayList<Message> otherMessages = new ArrayList<>();
                        ArrayList<MessagingParty> otherParties = new ArrayList<>();

                        // Skips conversations with no messages and those where the user sent the
                        // newest message. For conversations A (newest from the other party), B
                        // (newest from the user) and C (empty), only A is listed.
                        for (MessageManager messageManager : messages) {
                            if (messageManager.getNewestMessage().isPresent() &&
                                    !messageManager.getNewestMessage().get().getSenderId().equals(user.getUserId())) {
                                otherParties.add(messageManager.getOtherMessagingParty());
                                otherPartyNames.add(messageManager.getOtherMessagingParty().getDisplayName());
                                otherMessages.add(messageManager.getNewestMessage().orNull());
                            }
                        }

                        // Converts the names to the CharSequence array that
                        // AlertDialog.Builder.setItems needs. Index i in items matches index i in
                        // otherParties.
                        CharSequence[] items = new CharSequence[otherPartyNames.size()];
                        otherPartyNames.toArray(items);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.S_Notification_Type_Message);

                        // With no matching conversation, the dialog shows an explanatory message
                        // instead of an empty list.
                        if (items.length > 0) {
                            builder.setItems(items, (i, which) -> {
                                MessagingParty otherParty = otherParties.get(which);
                                Core.inbox().conversations(party).updateConversationUnreadState(otherParty, true);
                            });
                        } else {
                            // Shown instead of a list when no conversation passed the filter
                            // above.
                            builder.setMessage("You must have at least one conversation in your private inbox where the most recent message is from the other party.");
                        }

                        builder.create().show();
                    }, throwable -> {
                        Timber.e(throwable, "Failure in actionMarkUnreadOne");
                    });
        }

        /**
         * Shares the conversation filter of actionMarkUnreadOne, then sends message notifications
         * for the chosen conversation. clearUnreadId writes a fixed id into the oldest-unread
         * setting first, and resendAll chooses between replaying all messages and sending only the
         * newest incoming one.
         */
        private void actionShowMessagingNotification(boolean clearUnreadId, boolean resendAll) {
            Core.data().getUser(Core.settings().getLoggedInUserId().get()).asObservable()
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(user -> {
                        final MessagingParty party = MessagingPartyUtils.getMessagingPartyForUser(user);
                        List<MessageManager> messages = Core.inbox().conversations(party).getMessageManagers();
                        ArrayList<CharSequence> otherPartyNames = new ArrayList<>();
                        ArrayList<Message> otherMessages = new ArrayList<>();
                        ArrayList<MessagingParty> otherParties = new ArrayList<>();

                        for (MessageManager messageManager : messages) {
                            if (messageManager.getNewestMessage().isPresent() &&
                                    !messageManager.getNewestMessage().get().getSenderId().equals(user.getUserId())) {
                                otherParties.add(messageManager.getOtherMessagingParty());
                                otherPartyNames.add(messageManager.getOtherMessagingParty().getDisplayName());
                                otherMessages.add(messageManager.getNewestMessage().orNull());
                            }
                        }

                        CharSequence[] items = new CharSequence[otherPartyNames.size()];
                        otherPartyNames.toArray(items);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.S_Notification_Type_Message);

                        if (items.length > 0) {
                            builder.setItems(items, (i, which) -> {
                                MessagingParty otherParty = otherParties.get(which);

                                // Runs before sending, so the notification handler sees the
                                // changed oldest-unread id when it processes the bundles.
                                if (clearUnreadId) {
                                    Timber.d("clearUnreadId");
                                    // Stores the literal id string for this pair of parties in
                                    // settings.
                                    Core.settings().setOldestUnreadNotificationMessageId(party, otherParty, "somebunkid");
                                }

                                // Resend-all reads the conversation's message list once and turns
                                // it into a timed stream of single messages.
                                if (resendAll) {
                                    Timber.d("Send all");
                                    // take(1) uses only the first list snapshot, so messages that
                                    // arrive during the replay are not added to it.
                                    Core.inbox().conversations(party).messages(otherParty).getMessagesStream()
                                            .take(1)
                                            .flatMap(new Func1<List<Message>, Observable<Message>>() {
                                                @Override
                                                public Observable<Message> call(List<Message> messages) {
                                                    // Zipping with a one-second interval emits one
                                                    // message per tick. With three messages,
                                                    // notifications fire at about one, two and three
                                                    // seconds, and the stream ends when the list runs
                                                    // out.
                                                    return Observable.zip(Observable.from(messages),
                                                            Observable.interval(1, TimeUnit.SECONDS),
                                                            new Func2<Message, Long, Message>() {
                                                                @Override
                                                                public Message call(Message message, Long l) {
                                                                    return message;
                                                                }
                                                            });
                                                }
                                            })
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Action1<Message>() {
                                                @Override
                                                public void call(Message message) {
                                                    Timber.d("Sending message:" + message.getMessage());
                                                    // Builds each bundle with an empty text and the
                                                    // message id, plus the ids and types of the other
                                                    // party and the user's party, then passes it to a
                                                    // new handler.
                                                    Bundle b = NotificationManager.NotificationHandler.generateMessageNotificationBundle(
                                                            "",
                                                            user.getUserId(),
                                                            false,
                                                            message.getMessageId(),
                                                            otherParty.getId(),
                                                            otherParty.getPartyType(),
                                                            party.getId(),
                                                            party.getPartyType());

                                                    NotificationManager.NotificationHandler notificationHandler = new NotificationManager.NotificationHandler();
                                                    notificationHandler.onReceive(mContext, b);
                                                }
                                            }, throwable -> {
                                                Timber.e(throwable, "Failure in actionShowMessagingNotification");
                                            });
                                } else {
                                    Timber.d("Send one");
                                    // Sends only the newest incoming message that the filter
                                    // recorded for the chosen conversation, at the same index as
                                    // otherParties.
                                    Message msg = otherMessages.get(which);

                                    Bundle b = NotificationManager.NotificationHandler.generateMessageNotificationBundle(
                                            "",
                                            user.getUserId(),
                                            false,
                                            msg.getMessageId(),
                                            otherParty.getId(),
                                            otherParty.getPartyType(),
                                            party.getId(),
                                            party.getPartyType());

                                    NotificationManager.NotificationHandler notificationHandler = new NotificationManager.NotificationHandler();
                                    notificationHandler.onReceive(mContext, b);
                                }
                            });
                        } else {
                            builder.setMessage("You must have at least one conversation in your private inbox where the most recent message is from the other party.");
                        }

                        builder.create().show();
                    },
                    throwable -> {
                        Timber.e(throwable, "Failure in actionShowMessagingNotification");
                    });
        }

        /**
         * Maps a row object to its view type using instanceof checks. The row classes do not
         * subclass one another, so the order of checks does not change the result. Push rows are
         * further split by their type string and flag.
         */
        @Override
        public int getItemViewType(int position) {
            // Stays -1 when the row object matches no known class, or when a push type string
            // matches no case.
            int type = -1;
            Object rowData = mRowSet.get(position);

            if (rowData instanceof DataHeader) {
                type = ROW_TYPE_HEADER;
            } else if (rowData instanceof DataDivider) {
                type = ROW_TYPE_DIV;
            } else if (rowData instanceof DataTitleValue) {
                type = ROW_TYPE_DATA_TITLE;
            } else if (rowData instanceof DataServerSelection) {
                type = ROW_TYPE_SELECT_SERVER;
            } else if (rowData instanceof DataDistributorSelection) {
                type = ROW_TYPE_SELECT_DISTRIBUTOR;
            } else if (rowData instanceof DataSponsorSelection) {
                type = ROW_TYPE_SELECT_SPONSOR;
            } else if (rowData instanceof DataFudgeToken) {
                type = ROW_TYPE_FUDGE_TOKEN;
            } else if (rowData instanceof DataPushType) {
                // Switching on the string compares it with equals. A null push type would throw
                // here, but every push row built in buildRowSet has a literal type.
                final String pushType = ((DataPushType) rowData).getPushType();

                switch (pushType) {
                    case "RAW":
                        type = ROW_TYPE_PUSH_RAW;
                        break;
                    case "TASK_ALERT":
                        // Only flag 1 selects the single-task row. Any other flag, including the
                        // default 0, gives the generic task alert row.
                        if (((DataPushType) rowData).getFlag() == 1) {
                            type = ROW_TYPE_PUSH_SINGLE_TASK;
                        } else {
                            type = ROW_TYPE_PUSH_TASKS;
                        }

                        break;
                    case "MESSAGE":
                        // Flag 2 is checked first. Any flag other than 1 or 2 falls back to the
                        // plain message row.
                        if (((DataPushType) rowData).getFlag() == 2) {
                            type = ROW_TYPE_PUSH_MESSAGES_RESEND_ALL;
                        } else if (((DataPushType) rowData).getFlag() == 1) {
                            type = ROW_TYPE_PUSH_MESSAGES_CLEAR_LAST_SEEN;
                        } else {
                            type = ROW_TYPE_PUSH_MESSAGES;
                        }
                        break;
                }
            } else if (rowData instanceof DataForceCrash) {
                type = ROW_TYPE_DATA_FORCE_CRASH;
            } else if (rowData instanceof DataMarkUnread) {
                // isAll true gives the mark-all row and false gives the single-conversation
                // picker.
                if (((DataMarkUnread) rowData).isAll()) {
                    type = ROW_TYPE_MESSAGING_MARK_ALL_UNREAD;
                } else {
                    type = ROW_TYPE_MESSAGING_MARK_ONE_UNREAD;
                }
            } else if (rowData instanceof DataSettingToggle) {
                type = ROW_TYPE_SETTINGS_TOGGLE;
            } else if (rowData instanceof DataSettingString) {
                type = ROW_TYPE_SETTINGS_STRING;
            } else if (rowData instanceof  DataTestAnalyticsEvent) {
                type = ROW_TYPE_TEST_ANALYTICS_EVENT;
            }

            // Also used by onBindViewHolder, so both creation and binding of a row use the same
            // mapping.
            return type;
        }

        /**
         * Counts every row object, including dividers and headers, since each is its own list
         * item.
         */
        @Override
        public int getItemCount() {
            return mRowSet.size();
        }
    }
}
