/*
 * Builds and drives a navigation drawer list whose rows depend on the logged-in user's roles, the
 * sponsor and any incoming shared care patients. onCreateView binds the views and creates the
 * adapter, registering this fragment as its completion listener and row listener. onResume asks
 * the adapter to subscribe to data, and onPause tears that down along with the badge-count
 * subscription. When the adapter reports its subscriptions completed, the fragment subscribes to
 * an inbox count, and each emission rebuilds the full row list and refreshes the adapter.
 * Selecting a row dispatches on its integer tag to start the matching activity or show the logout
 * dialog.
 */
package co.dorsania.patientio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.DebugSettingsActivity;
import co.dorsania.patientio.activity.InboxCaregiverActivity;
import co.dorsania.patientio.activity.LegalInfoActivity;
import co.dorsania.patientio.activity.PatientActivity;
import co.dorsania.patientio.activity.PatientInviteActivity;
import co.dorsania.patientio.activity.SelectPatientActivity;
import co.dorsania.patientio.activity.ShareMyCareActivity;
import co.dorsania.patientio.activity.UserProfileActivity;
import co.dorsania.patientio.adapters.StandardListViewAdapterV2;
import co.dorsania.patientio.adapters.decorations.DividerItemDecoration;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.SessionToken;
import co.dorsania.patientio.sdk.model.SharedCarePatient;
import co.dorsania.patientio.util.AndroidUtils;
import co.dorsania.patientio.util.IntentUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.widget.ListViewHeaderData;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.ListViewProfileImageData;
import co.dorsania.patientio.widget.ListViewRowData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class LoggedInDrawerFragment extends Fragment implements StandardListViewAdapterV2.IOnSubscriptionsCompletedListener, StandardListViewAdapterV2.IRowSelectedListener {

    /**
     * Assigned by the generated view binder inside ButterKnife.bind in onCreateView, so they are
     * null before that call.
     */
    @Bind(R.id.recycler_view)       RecyclerView mRecyclerView;
    @Bind(R.id.version_tv)          TextView     mVersionTv;

    /**
     * Integer tags set on rows in getAdapterRows and matched in the onRowSelected switch, so each
     * value must stay distinct.
     */
    private static final int ROW_TAG_PROFILE_HEADER = 0;
    private static final int ROW_TAG_MY_CARE = 1;
    private static final int ROW_TAG_SELECTED_PATIENT = 2;
    private static final int ROW_TAG_MY_POPULATION = 3;
    private static final int ROW_TAG_INVITE_PATIENT = 4;
    private static final int ROW_TAG_SHARED_CARE_PATIENT = 5;
    private static final int ROW_TAG_SHARED_CARE_MANAGE = 6;
    private static final int ROW_TAG_INBOX = 7;
    private static final int ROW_TAG_SETTINGS = 8;
    private static final int ROW_TAG_APP_SUPPORT = 9;
    private static final int ROW_TAG_LEGAL = 10;
    private static final int ROW_TAG_DEBUG_SETTINGS = 11;
    private static final int ROW_TAG_LOGOUT = 12;

    /**
     * Fragment tags under which the dialogs are added to the child fragment manager.
     */
    private static final String FTAG_LOGOUT_CONFIRMATION = "FTAG_LOGOUT_CONFIRMATION";
    private static final String FTAG_FORCE_LOGOUT = "FTAG_FORCE_LOGOUT";

    private StandardListViewAdapterV2 mAdapter;
    /**
     * Latest inbox count from the badge subscription; it starts at 0, so the inbox row shows no
     * alert text until a positive count arrives.
     */
    private Integer mInboxCount = 0;
    /**
     * Created in onSubscriptionsCompleted and unsubscribed in onPause; it is null until the first
     * completion callback.
     */
    private Subscription mSubBadgeCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_logged_in_drawer_fragment, container, false);
        // Must run before the view setup below, because it is what assigns mRecyclerView and
        // mVersionTv.
        ButterKnife.bind(this, view);

        // Shows the app name, a space, then the version string from AndroidUtils.
        mVersionTv.setText(getString(R.string.applicationName) + " " + AndroidUtils.getVersionString(getActivity()));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter holds the logged-in user, sponsor and selected patient that getAdapterRows
        // reads, so rows can only be built after it exists.
        mAdapter = new StandardListViewAdapterV2(getActivity());
        mAdapter.setOnSubscriptionsCompletedListener(this);
        mAdapter.setRowListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unsubscribe in onPause, so data subscriptions are restarted on every
        // resume.
        mAdapter.subscribeToData();
    }

    //Unsubscribe from events not relevant while paused
    @Override
    public void onPause() {
        super.onPause();
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubBadgeCount));
        mAdapter.unsubscribeFromData();
    }

    /**
     * Rebuilds the whole drawer from the adapter's current state in a fixed order: profile header,
     * sponsor section, shared care, Manage, an Other or My Account header, then Inbox, Settings,
     * App Support, Legal and Logout. With no logged-in user, only the profile row, the My Account
     * header, App Support (if the care team URL is non-empty), Legal and Logout appear.
     */
    private ArrayList<ListViewItemData> getAdapterRows() {
        ArrayList<ListViewItemData> rows = new ArrayList<>();
        // The profile row is added first even when the logged-in user is null.
        ListViewProfileImageData profileImageRow = new ListViewProfileImageData(mAdapter.getLoggedInUser(), null, true);
        profileImageRow.setTag(ROW_TAG_PROFILE_HEADER);
        rows.add(profileImageRow);

        if(mAdapter.getLoggedInUser() != null) {
            //if sponsor exists
            if(mAdapter.getSponsor() != null) {
                // Sponsor rows are gathered separately so that the sponsor name header is added
                // only when at least one of them qualifies.
                ArrayList<ListViewItemData> sponsorRows = new ArrayList<>();
                //if patient
                if(mAdapter.getLoggedInUser().hasPatientLikeRole()) {
                    ListViewRowData myCareRow = new ListViewRowData(getString(R.string.S_My_Care));
                    myCareRow.setImageIdentifier(R.drawable.ico_house);
                    myCareRow.setTag(ROW_TAG_MY_CARE);
                    sponsorRows.add(myCareRow);
                }

                //if user can access other patients
                if(mAdapter.getLoggedInUser().hasAccessToOtherPatients()) {
                    // The selected patient row appears only while a patient is selected, and it
                    // always sits above My Population.
                    if(mAdapter.isPatientSelected()) {
                        ListViewRowData selectedPatientRow = new ListViewRowData(mAdapter.getSelectedUser().getFullName());
                        selectedPatientRow.setImageIdentifier(R.drawable.ico_profile);
                        selectedPatientRow.setTag(ROW_TAG_SELECTED_PATIENT);
                        sponsorRows.add(selectedPatientRow);
                    }

                    ListViewRowData myPopulationRow = new ListViewRowData(getString(R.string.S_My_Population));
                    myPopulationRow.setImageIdentifier(R.drawable.ico_people);
                    myPopulationRow.setTag(ROW_TAG_MY_POPULATION);
                    sponsorRows.add(myPopulationRow);

                    //if can invite patients
                    if(mAdapter.getLoggedInUser().canInviteNewPatients()) {
                        ListViewRowData invitePatientRow = new ListViewRowData(getString(R.string.S_Invite_Patient));
                        invitePatientRow.setImageIdentifier(R.drawable.ico_invite);
                        invitePatientRow.setTag(ROW_TAG_INVITE_PATIENT);
                        sponsorRows.add(invitePatientRow);
                    }
                }

                // For example, a patient with no access to other patients gets the sponsor name
                // header followed by My Care.
                if(sponsorRows.size() > 0) {
                    //Sponsor header goes first
                    sponsorRows.add(0, new ListViewHeaderData(mAdapter.getSponsor().getName()));
                }

                rows.addAll(sponsorRows);
            }

            //Build all SharedCare rows
            if(mAdapter.getLoggedInUser().hasPatientLikeRole()) {
                // Patient-like users get this header even with no incoming shared care; other
                // users get any shared care patient rows with no header above them.
                rows.add(new ListViewHeaderData(getString(R.string.S_Shared_Care)));
            }

            if(mAdapter.getLoggedInUser().getIncomingSharedCare() != null && mAdapter.getLoggedInUser().getIncomingSharedCare().size() > 0) {
                ArrayList<ListViewItemData> sharedCareRows = new ArrayList<>();

                //Sort SharedCare Patients
                ArrayList<SharedCarePatient> sharedCarePatients = new ArrayList<>(mAdapter.getLoggedInUser().getIncomingSharedCare());
                // When both patients are non-null and have last names, they compare by
                // String.compareTo on the last name. Otherwise the result is 1 when lhs is null
                // and -1 in every other case.
                Collections.sort(sharedCarePatients, (lhs, rhs) -> {
                    if (lhs == null || rhs == null || TextUtils.isEmpty(lhs.getLastName()) || TextUtils.isEmpty(rhs.getLastName())) {
                        return lhs == null ? 1 : -1;
                    }
                    return lhs.getLastName().compareTo(rhs.getLastName());
                });

                // Null entries are skipped, so the number of rows can be smaller than the list
                // size.
                for(SharedCarePatient patient : sharedCarePatients) {
                    if(patient != null) {
                        ListViewRowData sharedCarePatientRow = new ListViewRowData(patient.getFullName());
                        sharedCarePatientRow.setImageIdentifier(R.drawable.ico_profile);
                        sharedCarePatientRow.setTag(ROW_TAG_SHARED_CARE_PATIENT);
                        // The row carries its patient so that onRowSelected can read the patient
                        // id when the row is tapped.
                        sharedCarePatientRow.setTagData(patient);
                        sharedCareRows.add(sharedCarePatientRow);
                    }
                }

                rows.addAll(sharedCareRows);
            }
        }

        // Manage appears for every patient-like user, whether or not they have incoming shared
        // care, and follows the shared care patient rows.
        if(mAdapter.getLoggedInUser() != null && mAdapter.getLoggedInUser().hasPatientLikeRole()) {
            ListViewRowData manageSharedCareRow = new ListViewRowData(getString(R.string.S_Manage));
            manageSharedCareRow.setImageIdentifier(R.drawable.ico_people);
            manageSharedCareRow.setTag(ROW_TAG_SHARED_CARE_MANAGE);

            rows.add(manageSharedCareRow);
        }

        if(mAdapter.getLoggedInUser() != null && mAdapter.getLoggedInUser().hasPatientLikeRole()) {
            rows.add(new ListViewHeaderData(getString(R.string.S_Other)));
        }
        else {
            rows.add(new ListViewHeaderData(getString(R.string.S_My_Account)));
        }

        //if not patient and sponsor has messaging enabled
        if(mAdapter.getLoggedInUser() != null && !mAdapter.getLoggedInUser().hasPatientLikeRole() && mAdapter.getSponsor() != null && mAdapter.getSponsor().getSponsorSettings().getMessagingEnabled()) {
            ListViewRowData inboxRow = new ListViewRowData(getString(R.string.S_Inbox));
            inboxRow.setImageIdentifier(R.drawable.ico_email);
            inboxRow.setTag(ROW_TAG_INBOX);
            // The badge shows only for a positive count: 3 shows "3", while 0 shows nothing.
            if(mInboxCount > 0) {
                inboxRow.setAlertText((Integer.toString(mInboxCount)));
            }
            rows.add(inboxRow);
        }

        //if not patient
        if(mAdapter.getLoggedInUser() != null && !mAdapter.getLoggedInUser().hasPatientLikeRole()) {
            ListViewRowData settingsRow = new ListViewRowData(getString(R.string.S_Settings));
            settingsRow.setImageIdentifier(R.drawable.ico_settings);
            settingsRow.setTag(ROW_TAG_SETTINGS);
            rows.add(settingsRow);
        }

        // The URL is chosen by role; a null user falls to the care team URL.
        String appSupportUrl;
        if(mAdapter.getLoggedInUser() != null && mAdapter.getLoggedInUser().hasPatientLikeRole()) {
            appSupportUrl = getString(R.string.appSupportURL_patient);
        }
        else {
            appSupportUrl = getString(R.string.appSupportURL_careteam);
        }

        // An empty URL string resource hides the App Support row entirely.
        if(!TextUtils.isEmpty(appSupportUrl)) {
            ListViewRowData appSupportRow = new ListViewRowData(getString(R.string.S_App_Support));
            appSupportRow.setImageIdentifier(R.drawable.ico_question);
            appSupportRow.setTag(ROW_TAG_APP_SUPPORT);
            rows.add(appSupportRow);
        }

        // Legal and Logout are added for every user and always end the list.
        ListViewRowData legalRow = new ListViewRowData(getString(R.string.S_Legal));
        legalRow.setImageIdentifier(R.drawable.ico_legal);
        legalRow.setTag(ROW_TAG_LEGAL);
        rows.add(legalRow);

        ListViewRowData logoutRow = new ListViewRowData(getString(R.string.S_Logout));
        logoutRow.setImageIdentifier(R.drawable.ico_logout);
        logoutRow.setTag(ROW_TAG_LOGOUT);
        rows.add(logoutRow);

        return rows;
    }

    /**
     * Reads the logged-in user id and observes that user. flatMap maps a user with the PATIENT
     * role to a single 0, and any other user to the inbox total stream. Results are delivered on
     * the main thread because the handler updates the adapter. Each emission stores the count and
     * rebuilds every row; an error is only logged, and under RxJava it ends the subscription.
     */
    @Override
    public void onSubscriptionsCompleted() {
        mSubBadgeCount = Core.data().getUser(Core.data().getLoggedInUserIdValue().get()).asObservable()
                .flatMap(user -> {
                            if (user.hasRole(SessionToken.Role.PATIENT)) {
                                return Observable.just(0);
                            } else {
                                return Core.data().getInboxCountTotal();
                            }
                        }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    mInboxCount = integer;
                    // setRows replaces the whole list, and notifyDataSetChanged then redraws it,
                    // since no per-item changes are computed.
                    mAdapter.setRows(getAdapterRows());
                    mAdapter.notifyDataSetChanged();
                }, throwable -> Timber.e(throwable, "Badge Count error!"));
    }

    @Override
    public void onRowSelected(ListViewItemData row) {
        // Every selected row is cast to ListViewRowData to read its tag; a tag with no matching
        // case does nothing.
        switch (((ListViewRowData)row).getTag()) {
            case ROW_TAG_MY_CARE:
                startActivity(PatientActivity.generateIntent(getActivity(), mAdapter.getLoggedInUser().getUserId(), null));
                break;
            case ROW_TAG_SELECTED_PATIENT:
                startActivity(PatientActivity.generateIntent(getActivity(), mAdapter.getSelectedUser().getUserId(), null));
                break;
            case ROW_TAG_MY_POPULATION:
                //if already on the SelectPatientActivity, pop the current activity
                if(getActivity() instanceof SelectPatientActivity) {
                    getActivity().onBackPressed();
                }
                else {
                    startActivity(SelectPatientActivity.generateIntent(getActivity()));
                }
                break;
            case ROW_TAG_INVITE_PATIENT:
                startActivity(new Intent(getActivity(), PatientInviteActivity.class));
                break;
            case ROW_TAG_SHARED_CARE_PATIENT:
                // The patient id comes from the SharedCarePatient stored as tag data in
                // getAdapterRows.
                startActivity(PatientActivity.generateIntent(getActivity(), ((SharedCarePatient) ((ListViewRowData) row).getTagData()).getPatientId(), null));
                break;
            case ROW_TAG_SHARED_CARE_MANAGE:
                startActivity(ShareMyCareActivity.generateIntent(getActivity(), mAdapter.getLoggedInUser().getUserId()));
                break;
            case ROW_TAG_INBOX:
                startActivity(InboxCaregiverActivity.generateIntent(getActivity()));
                break;
            case ROW_TAG_SETTINGS:
                startActivity(UserProfileActivity.generateIntent(getActivity(), mAdapter.getLoggedInUser().getUserId()));
                break;
            case ROW_TAG_APP_SUPPORT:
                // Repeats the role check from getAdapterRows, so the opened URL matches the one
                // that made the row visible.
                startActivity(IntentUtils.createWebIntent(mAdapter.getLoggedInUser().hasPatientLikeRole() ? getString(R.string.appSupportURL_patient) : getString(R.string.appSupportURL_careteam)));
                break;
            case ROW_TAG_LEGAL:
                startActivity(LegalInfoActivity.generateIntent(getActivity(), mAdapter.getLoggedInUser().getUserId()));
                break;
            case ROW_TAG_DEBUG_SETTINGS:
                startActivity(new Intent(getActivity(), DebugSettingsActivity.class));
                break;
            case ROW_TAG_LOGOUT:
                LogoutConfirmationDialogFragment f = new LogoutConfirmationDialogFragment();
                // The child fragment manager ties the dialog to this fragment, under
                // FTAG_LOGOUT_CONFIRMATION.
                f.show(getChildFragmentManager(), FTAG_LOGOUT_CONFIRMATION);
                break;
        }
    }

    /**
     * Shows the force-logout dialog in the child fragment manager under FTAG_FORCE_LOGOUT.
     */
    private void showErrorConfirmation() {
        ForceLogoutDialogFragment f = new ForceLogoutDialogFragment();
        f.show(getChildFragmentManager(), FTAG_FORCE_LOGOUT);
    }
}
