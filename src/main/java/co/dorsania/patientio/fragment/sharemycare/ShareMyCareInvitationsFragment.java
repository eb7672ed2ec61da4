/*
 * Fragment that lists whom a patient shares care with: accepted members first, then invitations
 * that are still pending, both read from the patient's User in the Core data store. onCreateView
 * binds the views, takes the user from saved state or the store's last cached value, and sets up
 * pull-to-refresh and multi-select deletion. onResume subscribes to the user's value and error
 * streams, and onPause unsubscribes both. A delete builds one request per checked row. On
 * subscribe, each request removes its entry from mUser and redraws the list; each success writes
 * mUser back into the store. Errors from either path are shown in the error view.
 */
package co.dorsania.patientio.fragment.sharemycare;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.StandardListViewAdapter;
import co.dorsania.patientio.branding.BrandingManager;
import co.dorsania.patientio.branding.SwipeRefreshLayoutViewBrander;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.PendingSharedCareInvitation;
import co.dorsania.patientio.sdk.model.SharedCarePatient;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.util.ListenerUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.widget.ListViewFooterData;
import co.dorsania.patientio.widget.ListViewHeaderData;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.ListViewRowData;
import co.dorsania.patientio.widget.SwipeRefreshLayoutScrollableWatcher;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ShareMyCareInvitationsFragment extends Fragment {
    private static final String ARG_PATIENT_ID = "ARG_PATIENT_ID";
    private static final String STATE_USER = "STATE_USER";
    /**
     * Row tags store what each row's tagData holds, so getDeleteObservables knows which cast and
     * which request to use.
     */
    private static final int ROW_TAG_FAMILY_MEMBER = 1;
    private static final int ROW_TAG_SENT_INVITATION = 2;

    @Bind(R.id.list_view)           ListView mListView;
    @Bind(R.id.swipe_container)     SwipeRefreshLayoutScrollableWatcher mSwipeLayout;
    @Bind(R.id.error_view)          TextView mErrorView;
    @Bind(R.id.no_data_loading_container)
    LinearLayout mEmptyContainer;

    /**
     * Both are created in subscribeToDataStreams and released in onPause.
     */
    private Subscription mSubPatient;
    private Subscription mSubsError;

    private StandardListViewAdapter mAdapter;
    private IShareMyCareListListener mListener;

    private String mPatientId;
    private String mBrandingPool;
    /**
     * Deletes edit this object, and it is saved in instance state, so removals made in place
     * survive recreation.
     */
    User mUser;

    /**
     * Implemented by an enclosing component that is found in onAttach; it is called when the add
     * menu item is picked.
     */
    public interface IShareMyCareListListener {
        void onRequestNewShareMyCareInvite();
    }

    /**
     * The patient id travels in the arguments Bundle so it is restored when the system recreates
     * the fragment.
     */
    public static ShareMyCareInvitationsFragment newInstance(String patientId) {
        ShareMyCareInvitationsFragment fragment = new ShareMyCareInvitationsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATIENT_ID, patientId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the add item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = ListenerUtils.findParentListener(IShareMyCareListListener.class, this, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_share_my_care_list, container, false);
        ButterKnife.bind(this, view);

        // Assumes the fragment was built by newInstance; if the fragment has no arguments,
        // getArguments returns null and this line throws.
        mPatientId = getArguments().getString(ARG_PATIENT_ID);

        // Saved state wins over the store because it may hold deletions that the store has not
        // reflected yet.
        if (savedInstance != null && savedInstance.containsKey(STATE_USER)) {
            mUser = savedInstance.getParcelable(STATE_USER);
        } else {
            // The store's cached user is not kept directly; a new User is built from it and held
            // in mUser, and deletes edit that object.
            User dbUser = Core.data().getUser(mPatientId).getLastValue().orNull();
            if (dbUser != null) {
                mUser = new User(dbUser);
            }
        }

        if (mUser == null && getActivity() != null) {
            Toast.makeText(getActivity(), "Unable to find patient", Toast.LENGTH_LONG).show();
            getActivity().finish();
        } else {
            mBrandingPool = BrandingManager.getBrandingPoolForUserId(mUser.getUserId());
        }

        SwipeRefreshLayoutViewBrander brander = new SwipeRefreshLayoutViewBrander(mBrandingPool);
        brander.brandView(mSwipeLayout);

        // A refresh only asks the store to reload the user and branding. The new user comes back
        // through the valueStream subscription, which turns the spinner off.
        mSwipeLayout.setOnRefreshListener(() -> {
            Core.data().getUser(mPatientId).refreshData(false);
            Core.data().getUserBranding(mPatientId).refreshData(false);
        });

        mAdapter = new StandardListViewAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setItemsCanFocus(false);
        // A long press starts a contextual action mode, and its title tracks how many rows are
        // checked.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
                setTitleToSelectedItemCount(actionMode);
            }

            @Override public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                setTitleToSelectedItemCount(actionMode);
                MenuInflater inflater = actionMode.getMenuInflater();
                inflater.inflate(R.menu.menu_standard_cab, menu);
                return true;
            }

            @Override public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
                boolean handled = true;
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        // Merge is built before actionMode.finish() because getDeleteObservables
                        // reads the checked positions, and ending the action mode clears them. The
                        // item is disabled only while this code runs synchronously. Subscribing
                        // starts every request at once, and each success re-injects mUser into the
                        // store.
                        item.setEnabled(false);
                        Observable.merge(getDeleteObservables())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(ignored -> { Core.data().getUser(mUser.getUserId()).injectData(mUser); }, genErrorAction());
                        actionMode.finish();
                        item.setEnabled(true);
                        break;
                    default:
                        handled = false;
                        break;
                }

                return handled;
            }

            @Override public void onDestroyActionMode(ActionMode actionMode) {
            }

            private void setTitleToSelectedItemCount(ActionMode mode) {
                if (mode != null && mListView != null) {
                    Resources res = getResources();
                    if (res != null) {
                        int count = mListView.getCheckedItemCount();
                        // The count selects the plural form and is also passed as the text
                        // argument; with three rows checked, for example, the resource gets count
                        // 3 and the string "3".
                        mode.setTitle(res.getQuantityString(R.plurals.items_selected,
                                count, "" + count));
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner is turned on after subscribing. This is still correct because observeOn
        // delivers values on a later main-thread turn, so unsetLoading always runs after
        // setLoading.
        subscribeToDataStreams();
        setLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops updates from the user and error streams while the fragment is paused; they are
        // created again on the next onResume.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubPatient, mSubsError));
    }

    private void subscribeToDataStreams() {
        ArrayList<Observable<Throwable>> errorObservables = new ArrayList<>();

        // Clears any error left over from before the pause.
        setErrorViewShowing(null);
        mSubPatient = Core.data().getUser(mPatientId).valueStream()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> {
                        User user = (User) value;
                        if (user == null && getActivity() != null) {
                            Toast.makeText(getActivity(), "Unable to find patient", Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        } else {
                            // A null user with no activity still reaches here. getAdapterRows
                            // accepts null and then shows the empty state. A newer user replaces
                            // the copy that deletes edit.
                            if (user != null) {
                                mUser = new User(user);
                            }
                            // getAdapterRows also switches between the list and the empty
                            // container, so this call updates visibility as well as rows.
                            mAdapter.setRows(getAdapterRows(user));
                            unsetLoading();
                        }
                    }, genErrorAction());
        // Items from the error stream and a failure of the merged stream itself both go to the
        // same error display.
        errorObservables.add(Core.data().getUser(mPatientId).errorStream());

        mSubsError = Observable.merge(errorObservables)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genErrorAction(), genErrorAction());
    }

    /**
     * Each call returns a new action. All of them route to setErrorForThrowable.
     */
    final Action1<Throwable> genErrorAction() { return (throwable) -> { setErrorForThrowable(throwable); }; }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the working copy, including removals made locally, for restoration in
        // onCreateView.
        outState.putParcelable(STATE_USER, mUser);
    }

    private void setLoading() {
        mSwipeLayout.setRefreshing(true);
    }

    private void unsetLoading() {
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * Order of preference: the localized message, then the raw message, then a generic network
     * error. Errors are shown only while attached, because getString needs a context; a delete
     * can fail after the fragment has gone.
     */
    final void setErrorForThrowable(Throwable throwable) {
        if (!TextUtils.isEmpty(throwable.getLocalizedMessage())) {
            setErrorViewShowing(throwable.getLocalizedMessage());
        } else if (!TextUtils.isEmpty(throwable.getMessage())) {
            setErrorViewShowing(throwable.getMessage());
        } else if (getActivity() != null) {
            setErrorViewShowing(getString(R.string.S_Network_error_MESSAGE));
        }
    }

    private void setErrorViewShowing(String error) {
        // isAdded guards getString. A null or empty error clears the text and hides the view;
        // otherwise the message is wrapped in the request-error format.
        if (mErrorView != null && isAdded()) {
            if (!TextUtils.isEmpty(error)) {
                mErrorView.setText(getString(R.string.S_Request_ERROR, error));
            } else {
                mErrorView.setText(null);
            }
            mErrorView.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_share_my_care_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        if (item.getItemId() == R.id.menu_add) {
            mListener.onRequestNewShareMyCareInvite();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Rows are the accepted section, then the pending section, then a footer blurb that is added
     * only when at least one section exists. For example, two members and one pending invitation
     * give header, 2, header, 1, footer: six rows. With no rows, the list is hidden and the empty
     * container is shown.
     */
    private ArrayList<ListViewItemData> getAdapterRows(User usr) {
        ArrayList<ListViewItemData> rows = new ArrayList<>();
        ArrayList<ListViewItemData> accepted = getAcceptedAdapterRows(usr),
                                    pending  = getPendingAdapterRows(usr);

        rows.addAll(accepted);
        rows.addAll(pending);

        if (rows.size() == 0) {
            mListView.setVisibility(View.GONE);
            mEmptyContainer.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyContainer.setVisibility(View.GONE);

            ListViewFooterData footerBlurb = new ListViewFooterData(getString(R.string.S_Share_My_Care_Blurb));
            rows.add(footerBlurb);
        }

        return rows;
    }

    private ArrayList<ListViewItemData> getPendingAdapterRows(User usr) {
        ArrayList<ListViewItemData> rows = new ArrayList<>();

        // Null entries and invitations already accepted are skipped, so each pending row holds a
        // PendingSharedCareInvitation in its tagData.
        if (usr != null && usr.getSentSharedCareInvitations() != null && usr.getSentSharedCareInvitations().size() > 0) {
            Stream.of(usr.getSentSharedCareInvitations())
                    .filter(famInvite -> famInvite != null && !famInvite.isAccepted())
                    .forEach(famInvite -> {
                        ListViewRowData row = new ListViewRowData(famInvite.getDisplayTitle());
                        row.setImageIdentifier(R.drawable.ico_email);
                        row.setTag(ROW_TAG_SENT_INVITATION);
                        row.setTagData(famInvite);
                        row.setSelectable(true);
                        rows.add(row);
                    });
        }

        // The header is inserted at index 0 only when the section has rows, so an empty section
        // adds nothing.
        if (rows.size() > 0) {
            rows.add(0, new ListViewHeaderData(getString(R.string.S_Pending)));
        }

        return rows;
    }

    private ArrayList<ListViewItemData> getAcceptedAdapterRows(User usr) {
        ArrayList<ListViewItemData> rows = new ArrayList<>();

        // Null members are skipped; each row holds its SharedCarePatient in tagData for deletion.
        if (usr != null && usr.getOutgoingSharedCare() != null && usr.getOutgoingSharedCare().size() > 0) {
            Stream.of(usr.getOutgoingSharedCare())
                    .filter(member -> member != null)
                    .forEach(member -> {
                        ListViewRowData row = new ListViewRowData(member.getFullName());
                        row.setImageIdentifier(R.drawable.ico_profile);
                        row.setTag(ROW_TAG_FAMILY_MEMBER);
                        row.setTagData(member);
                        row.setSelectable(true);
                        rows.add(row);
                    });
        }

        if (rows.size() > 0) {
            rows.add(0, new ListViewHeaderData(getString(R.string.S_Accepted)));
        }

        return rows;
    }

    /**
     * Nothing runs when this returns. Each observable starts its request only when subscribed. A
     * pending invitation is revoked by its code and emits the receiving patient id. An accepted
     * member is deleted by patient id and emits that id. Rows that lack the needed ids are skipped
     * silently, and an empty list is returned when nothing qualifies.
     */
    final List<Observable<String>> getDeleteObservables() {
        ArrayList<Observable<String>> revokeObservables = new ArrayList<>();

        if (mListView != null && mAdapter != null) {
            SparseBooleanArray checked = mListView.getCheckedItemPositions();
            if (checked != null) {
                for (int i = 0; i < checked.size(); i++) {
                    // The checked array can keep entries that were checked and later unchecked,
                    // with the value false, so only true entries are used.
                    if (checked.valueAt(i)) {
                        ListViewItemData data = mAdapter.getItem(checked.keyAt(i));
                        // Checked positions index the adapter, which also holds header and footer
                        // items. Only ListViewRowData rows carry a tag to act on.
                        if (data != null && data instanceof ListViewRowData) {
                            if (((ListViewRowData) data).getTag() == ROW_TAG_SENT_INVITATION) {
                                PendingSharedCareInvitation invitation = (PendingSharedCareInvitation) ((ListViewRowData) data).getTagData();
                                if (invitation != null &&
                                        mUser != null && !TextUtils.isEmpty(mUser.getUserId()) &&
                                        !TextUtils.isEmpty(invitation.getInvitationCode())) {
                                    Observable<String> revokeObservable = Core.session().revokeSharedCareOutgoingInvitation(mUser.getUserId(), invitation.getInvitationCode())
                                            .flatMap(response -> Observable.just(invitation.getReceivingPatientId()))
                                            .doOnSubscribe(() -> {
                                                if (mUser != null) {
                                                    mUser.removeFamilyInvitationByInvitationCode(invitation.getInvitationCode());
                                                    mAdapter.setRows(getAdapterRows(mUser));
                                                }
                                            });
                                    revokeObservables.add(revokeObservable);
                                }
                            } else if (((ListViewRowData) data).getTag() == ROW_TAG_FAMILY_MEMBER) {
                                SharedCarePatient member = (SharedCarePatient) ((ListViewRowData) data).getTagData();
                                if (member != null &&
                                        !TextUtils.isEmpty(member.getPatientId()) &&
                                        mUser != null && !TextUtils.isEmpty(mUser.getUserId())) {
                                    Observable<String> deleteFamilyMemberObservable = Core.session().deleteSharedCareOutgoingInvitation(mUser.getUserId(), member.getPatientId())
                                            .flatMap(response -> Observable.just(member.getPatientId()))
                                            .doOnSubscribe(() -> {
                                                if (mUser != null) {
                                                    mUser.removeFamilyMemberByPatientId(member.getPatientId());
                                                    mAdapter.setRows(getAdapterRows(mUser));
                                                }
                                            });
                                    revokeObservables.add(deleteFamilyMemberObservable);
                                }
                            }
                        }
                    }
                }
            }
        }

        for (int i = 0; i < revokeObservables.size(); i++) {
            // retry(3) resubscribes up to three times after an error, so a request can be sent
            // four times. If the last attempt fails, the error reaches the merge in
            // onActionItemClicked, which then ends the whole merged stream and sends the error to
            // the error view.
            revokeObservables.set(i, revokeObservables.get(i).retry(3));
        }

        return revokeObservables;
    }
}
