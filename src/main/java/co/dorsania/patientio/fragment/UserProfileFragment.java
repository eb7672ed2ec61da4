/*
 * Shows one patient's profile as a list of tappable rows, built from the logged-in user, the
 * selected user and the sponsor that the adapter exposes, plus messaging parties loaded here.
 * onCreate reads the patient id from the arguments, createAdapter registers this fragment as the
 * adapter's listener, and onResume starts the adapter's data. When the adapter reports completion,
 * onSubscriptionsCompleted either loads messaging parties first (when another user is being
 * viewed) or builds the rows at once. onRowSelected maps each row's tag to an activity. onPause
 * stops both the parties stream and the adapter data.
 */
package co.dorsania.patientio.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.StandardListViewAdapterV2;
import co.dorsania.patientio.adapters.decorations.DividerItemDecoration;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.util.ActionUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.MessagingPartyUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.widget.ContactAction;
import co.dorsania.patientio.widget.ListViewHeaderData;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.ListViewProfileImageData;
import co.dorsania.patientio.widget.ListViewRowData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class UserProfileFragment extends RecyclerViewStatesFragment implements StandardListViewAdapterV2.IOnSubscriptionsCompletedListener, StandardListViewAdapterV2.IRowSelectedListener {
    /**
     * Row tags are set on rows in getAdapterRows and matched in onRowSelected, so each value must
     * stay unique; the profile-image tag has no case there.
     */
    private final static int ROW_TAG_PROFILE_IMAGE = 0;
    private final static int ROW_TAG_EDIT_PROFILE = 1;
    private final static int ROW_TAG_NOTIFICATIONS = 2;
    private final static int ROW_TAG_SHARE_CARE = 3;
    private final static int ROW_TAG_CHANGE_PW = 4;
    private final static int ROW_TAG_HEALTH_TRENDS = 5;
    private final static int ROW_TAG_SERVICE_PLAN = 6;

    /**
     * Only assigned in createAdapter, so onResume, onPause and getAdapterRows rely on it having
     * run first; it also holds the logged-in user, selected user and sponsor.
     */
    private StandardListViewAdapterV2 mAdapter;
    /**
     * Stays null until onSubscriptionsCompleted loads parties for a user other than the logged-in
     * one.
     */
    private Subscription mSubMessageParties;
    private String mPatientId;
    /**
     * Passed to ActionUtils.actionMessageUser; null until the parties stream emits or fails.
     */
    private List<MessagingParty> mMessagingParties;

    /**
     * The patient id goes into the arguments bundle rather than a field, so onCreate can read it
     * back, including after the fragment is recreated.
     */
    public static UserProfileFragment newInstance(String patientId) {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args = ArgUtils.addPatientId(args, patientId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls get() directly, so the arguments must contain a patient id, as newInstance
        // guarantees.
        mPatientId = ArgUtils.getPatientId(getArguments()).get();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View v = super.onCreateView(inflater, container, savedInstance);
        // Added after super.onCreateView, which is where the recycler view becomes available.
        getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Completion of these subscriptions reaches onSubscriptionsCompleted through the listener
        // set in createAdapter.
        mAdapter.subscribeToData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The parties stream is stopped too, because its callbacks rebuild rows with getString and
        // getActivity.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubMessageParties));
        mAdapter.unsubscribeFromData();
    }

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        mAdapter = new StandardListViewAdapterV2(getActivity());
        mAdapter.setOnSubscriptionsCompletedListener(this);
        mAdapter.setRowListener(this);
        return mAdapter;
    }

    @Override
    protected boolean allowPullToRefresh() {
        // Pull-to-refresh is off, which is why onActionRefresh does nothing.
        return false;
    }

    @Override
    protected void onActionRefresh() {
        // Do nothing
    }

    /**
     * Builds a profile section, then a settings section, each with a header only when it has rows.
     * Example: a patient-like user viewing their own profile gets Profile header, Edit Profile,
     * Health Trends, Share My Care, then Settings header, Notifications, Change Password, which is
     * seven items.
     */
    private ArrayList<ListViewItemData> getAdapterRows(User user) {
        ArrayList<ListViewItemData> rows = new ArrayList<>();
        ArrayList<ListViewItemData> profileRows = new ArrayList<>();
        ArrayList<ListViewItemData> settingsRows = new ArrayList<>();
        // Decides most row visibility below; a missing id in a non-matching case simply yields
        // false.
        boolean selectedUserIsLoggedInUser = mAdapter.getLoggedInUser().getUserId().equals(mPatientId);

        if (selectedUserIsLoggedInUser) {
            // When viewing oneself, the adapter's selected user becomes the logged-in user, so the
            // later role checks and row actions use that object.
            mAdapter.setSelectedUser(mAdapter.getLoggedInUser());
        }

        // Edit profile row
        ListViewRowData editProfile = new ListViewRowData(getString(R.string.S_Edit_Profile));
        editProfile.setImageIdentifier(R.drawable.ico_profile);
        editProfile.setTag(ROW_TAG_EDIT_PROFILE);
        profileRows.add(editProfile);

        // Health trends row
        if (mAdapter.getSelectedUser().hasPatientLikeRole()) {
            // Health trends needs a patient-like selected user; Share My Care further requires
            // that this is the logged-in user's own profile.
            ListViewRowData healthTrends = new ListViewRowData(getString(R.string.S_Health_Trends));
            healthTrends.setImageIdentifier(R.drawable.ico_trends);
            healthTrends.setTag(ROW_TAG_HEALTH_TRENDS);
            profileRows.add(healthTrends);

            if (selectedUserIsLoggedInUser) {
                ListViewRowData shareCare = new ListViewRowData(getString(R.string.S_Share_My_Care));
                shareCare.setImageIdentifier(R.drawable.ico_invite);
                shareCare.setTag(ROW_TAG_SHARE_CARE);
                profileRows.add(shareCare);
            }
        }

        // Add profile header if there are rows to display
        if (profileRows.size() > 0) {
            // Inserted at index 0 after the rows so it sits above them; Edit Profile is always
            // added, so this header always appears.
            profileRows.add(0, new ListViewHeaderData(getString(R.string.S_Profile)));
        }

        // Display the selected user's profile image
        if (mAdapter.getSelectedUser().hasPatientLikeRole()) {
            if (!selectedUserIsLoggedInUser) {
                // Only built for a patient-like user who is not the logged-in one.
                ListViewProfileImageData profileImage = new ListViewProfileImageData(user, null, false);
                profileImage.setTag(ROW_TAG_PROFILE_IMAGE);
                profileImage.setUser(user);

                // This second check compares against the id held in Core.data, separate from the
                // adapter-based comparison above; on a match no contact actions are added.
                if (!Core.data().getLoggedInUserIdValue().get().equals(user.getUserId())) {
                    // Each action is added only when its ActionUtils builder returns non-null; the
                    // builder is called once to test and again to create the action.
                    if (ActionUtils.actionEmailUser(user) != null) {
                        profileImage.addAction(new ContactAction(R.drawable.ico_email, Core.settings().getLastSeenBranding().get().getColor("SECONDARY"),
                                getActivity().getString(R.string.S_Email_ACTION), ActionUtils.actionEmailUser(user)));
                    }
                    if (ActionUtils.actionCallUser(user) != null) {
                        profileImage.addAction(new ContactAction(R.drawable.ico_call, Core.settings().getLastSeenBranding().get().getColor("SECONDARY"),
                                getActivity().getString(R.string.S_Call), ActionUtils.actionCallUser(user)));
                    }
                    // Depends on mMessagingParties, which is why rows are rebuilt once parties
                    // arrive.
                    if (ActionUtils.actionMessageUser(getActivity(), user, mMessagingParties) != null) {
                        profileImage.addAction(new ContactAction(R.drawable.ico_chat, Core.settings().getLastSeenBranding().get().getColor("SECONDARY"),
                                getActivity().getString(R.string.S_Message), ActionUtils.actionMessageUser(getActivity(), user, mMessagingParties)));
                    }
                }

                // Index 0 puts the image above the Profile header inserted earlier.
                profileRows.add(0, profileImage);
            }
        }

        // Notifications row
        if (selectedUserIsLoggedInUser
                || mAdapter.getLoggedInUser() != null
                    && mAdapter.getLoggedInUser().canEditPatientNotificationSettings()) {
            // Shown for one's own profile, or when the logged-in user may edit a patient's
            // notification settings.
            ListViewRowData notifications = new ListViewRowData(getString(R.string.S_Notifications));
            notifications.setImageIdentifier(R.drawable.ico_bell);
            notifications.setTag(ROW_TAG_NOTIFICATIONS);
            settingsRows.add(notifications);
        }

        // Change password row
        if (selectedUserIsLoggedInUser) {
            ListViewRowData changePw = new ListViewRowData(getString(R.string.S_Change_Password));
            changePw.setImageIdentifier(R.drawable.ico_lock);
            changePw.setTag(ROW_TAG_CHANGE_PW);
            settingsRows.add(changePw);
        }

        // Service Plan row
        if (mAdapter.getSponsor() != null
                && mAdapter.getSponsor().getPatientProfileDefinitionIds() != null
                && mAdapter.getSponsor().getPatientProfileDefinitionIds().size() > 0
                && !TextUtils.isEmpty(mAdapter.getSponsor().getPatientProfileDefinitionIds().get(0))
                && !selectedUserIsLoggedInUser) {
            // Requires a sponsor whose first patient profile definition id is non-empty, and is
            // hidden on one's own profile.
            ListViewRowData servicePlan = new ListViewRowData(getString(R.string.S_Service_Profile));
            servicePlan.setImageIdentifier(R.drawable.ico_serviceplan);
            servicePlan.setTag(ROW_TAG_SERVICE_PLAN);
            settingsRows.add(servicePlan);
        }

        // Add settings header if there are rows to display
        if (settingsRows.size() > 0) {
            // The header text depends on the logged-in user's role: Settings for patient-like
            // users, Other otherwise.
            if (mAdapter.getLoggedInUser().hasPatientLikeRole()) {
                settingsRows.add(0, new ListViewHeaderData(getString(R.string.S_Settings)));
            } else {
                settingsRows.add(0, new ListViewHeaderData(getString(R.string.S_Other)));
            }
        }

        // Add the profile and settings rows to the rows
        rows.addAll(profileRows);
        // Profile rows always come before settings rows.
        rows.addAll(settingsRows);
        return rows;
    }

    /* Adapter listener */
    @Override
    public void onSubscriptionsCompleted() {
        // Get messaging parties
        if (Core.settings().getLoggedInUserId().isPresent()
                && !Core.settings().getLoggedInUserId().get().equals(mPatientId)) {
            // Loads the viewed user, turns them into a messaging party and fetches the parties
            // that can message them; results are observed on the main thread because each one
            // rebuilds rows and switches view state.
            mSubMessageParties = Core.data().getUser(mPatientId).valueStream()
                    .flatMap(user -> Core.data().getSenderPartiesForRecipient(MessagingPartyUtils.getMessagingPartyForUser(user)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(messagingParties -> {
                                // Save the messaging parties
                                mMessagingParties = messagingParties;

                                // Every emission rebuilds the whole row list with the current
                                // parties.
                                mAdapter.setRows(getAdapterRows(mAdapter.getSelectedUser()));
                                // Switches to showEmpty when no rows were built.
                                if (mAdapter.getItemCount() > 0) {
                                    showData();
                                } else {
                                    showEmpty();
                                }
                            },
                            error -> {
                                // On error the rows are still built, without messaging parties,
                                // so the view leaves its loading state.
                                if (mMessagingParties == null) {
                                    // An empty list gives the message-action lookup a list instead
                                    // of null; any earlier parties are kept.
                                    mMessagingParties = new ArrayList<>();
                                }
                                mAdapter.setRows(getAdapterRows(mAdapter.getSelectedUser()));
                                if (mAdapter.getItemCount() > 0) {
                                    showData();
                                } else {
                                    showEmpty();
                                }
                                // The stream ends after an error, so the subscription is released
                                // here.
                                mSubMessageParties.unsubscribe();
                            },
                            () -> {
                                // Also released when the stream completes normally.
                                mSubMessageParties.unsubscribe();
                            });
        } else {
            // Setup the data
            mAdapter.setRows(getAdapterRows(mAdapter.getSelectedUser()));
            // Reached for one's own profile or with no logged-in id, so rows are built without
            // loading parties.
            if (mAdapter.getItemCount() > 0) {
                showData();
            } else {
                showEmpty();
            }
        }
    }
    /* End adapter */

    /* Adapter row listener */
    @Override
    public void onRowSelected(ListViewItemData row) {
        // The cast assumes every selectable row is a ListViewRowData.
        int rowTag = ((ListViewRowData) row).getTag();

        // Each case starts the activity that ActionUtils builds for the selected user;
        // notifications also passes the logged-in user and the service plan passes the sponsor.
        switch (rowTag) {
            case ROW_TAG_EDIT_PROFILE:
                startActivity(ActionUtils.actionEditProfile(getActivity(), mAdapter.getSelectedUser()));
                break;
            case ROW_TAG_HEALTH_TRENDS:
                startActivity(ActionUtils.actionUserTrends(getActivity(), mAdapter.getSelectedUser()));
                break;
            case ROW_TAG_SHARE_CARE:
                startActivity(ActionUtils.actionShareMyCare(getActivity(), mAdapter.getSelectedUser()));
                break;
            case ROW_TAG_NOTIFICATIONS:
                startActivity(ActionUtils.actionNotificationSettings(getActivity(), mAdapter.getSelectedUser(), mAdapter.getLoggedInUser()));
                break;
            case ROW_TAG_CHANGE_PW:
                startActivity(ActionUtils.actionChangePw(getActivity(), mAdapter.getSelectedUser()));
                break;
            case ROW_TAG_SERVICE_PLAN:
                startActivity(ActionUtils.actionShowServicePlan(getActivity(), mAdapter.getSelectedUser(), mAdapter.getSponsor()));
                break;
            // Tags without a case, such as the profile-image tag, do nothing.
            default:
                break;
        }
    }
    /* End adapter row listener */
}
