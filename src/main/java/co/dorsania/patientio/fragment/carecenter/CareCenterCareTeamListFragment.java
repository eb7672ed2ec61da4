/*
 * Shows the care team members of a sponsor's organization in a list, loading them through a
 * session fetch that is registered in the locker under a fixed key. onResume chooses one of three
 * sources (a request already held by the locker, members restored from saved state, or a new
 * fetch), and every source goes through subscribeToData. subscribeToData shows the loading state,
 * drops any earlier subscription, and on the main thread hands the result to the adapter before
 * switching to the data or empty state. onPause cancels the subscription, and onSaveInstanceState
 * stores the last delivered list so a recreated view can skip the fetch.
 */
package co.dorsania.patientio.fragment.carecenter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.CareCenterTeamMembersAdapter;
import co.dorsania.patientio.adapters.decorations.DividerItemDecoration;
import co.dorsania.patientio.fragment.RecyclerViewStatesFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.CareTeamMember;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ArgUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A fragment showing the care team members of a sponsor's organization
 */
public class CareCenterCareTeamListFragment extends RecyclerViewStatesFragment {

    /**
     * Locker key for the pending fetch; onResume checks it with hasKey so that a registered
     * request is resumed instead of being started again.
     */
    private static final String LOCKER_KEY_CARETEAM = "LOCKER_KEY_CARETEAM";

    /**
     * Bundle key under which the last delivered member list is saved and restored.
     */
    private static final String STATE_CARETEAM_LIST = "STATE_CARETEAM_LIST";
    private CareCenterTeamMembersAdapter mAdapter;
    private Subscription mDownloadPatientsSubscription;
    /**
     * Last list delivered while the fragment was resumed; null until the first result arrives or a
     * saved list is restored.
     */
    private List<CareTeamMember> mCareTeamMembers;

    public static CareCenterCareTeamListFragment newInstance(String sponsorId, String organizationId) {

        Bundle args = new Bundle();
        ArgUtils.addSponsorId(args, sponsorId);
        ArgUtils.addOrganizationId(args, organizationId);

        CareCenterCareTeamListFragment fragment = new CareCenterCareTeamListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        // The list is restored only when the key is present, so on first creation it stays null
        // and onResume starts a fetch.
        if ( savedInstanceState != null && savedInstanceState.containsKey(STATE_CARETEAM_LIST)) {
            mCareTeamMembers = savedInstanceState.getParcelableArrayList(STATE_CARETEAM_LIST);
        }

        getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume a pending request, reuse restored members, or fetch fresh data
        if ( Core.locker().hasKey(LOCKER_KEY_CARETEAM)) {
            subscribeToData(Core.locker().resume(LOCKER_KEY_CARETEAM));
        } else if (mCareTeamMembers != null && mCareTeamMembers.size() > 0) {
            // A restored list that is empty (null is saved as an empty list) fails this check and
            // falls through to a fresh fetch.
            subscribeToData(Observable.just(mCareTeamMembers));
        } else {
            subscribeToData(getDataObservable());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops delivery while the fragment is paused; the isResumed check in subscribeToData also
        // drops results that arrive late.
        cancelSubscription();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A copy is stored because putParcelableArrayList takes an ArrayList, and a null list is
        // saved as empty so that restore always finds the key.
        outState.putParcelableArrayList(STATE_CARETEAM_LIST, mCareTeamMembers == null ? new ArrayList<CareTeamMember>() : new ArrayList<>(mCareTeamMembers));
    }

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        mAdapter = new CareCenterTeamMembersAdapter(getActivity(), getSponsorIdFromArgs(), getOrgIdFromArgs());
        return mAdapter;
    }

    @Override
    public boolean allowPullToRefresh() {
        return true;
    }

    @Override
    public void onActionRefresh() {
        // Refresh always builds a new locker-wrapped fetch and ignores any saved list.
        subscribeToData(getDataObservable());
    }

    @Override
    protected EmptyViewManager createEmptyViewManager() {
        return new DefaultEmptyView(getString(R.string.S_No_Team_Members));
    }

    private String getSponsorIdFromArgs() {
        // Falls back to the logged-in primary sponsor when the arguments carry no sponsor id, and
        // gives null if both are absent.
        return ArgUtils.getSponsorId(getArguments()).or(Core.settings().getLoggedInPrimarySponsor()).orNull();
    }

    private String getOrgIdFromArgs() {
        // A missing organization id is passed on as an empty string.
        return ArgUtils.getOrganizationId(getArguments()).or("");
    }

    private Observable<List<CareTeamMember>> getDataObservable() {
        // Registers the session fetch in the locker under LOCKER_KEY_CARETEAM, which is the key
        // onResume later tests with hasKey and passes to resume.
        return Core.locker().observe(LOCKER_KEY_CARETEAM, Core.session().fetchCareCenterTeamMembers(getSponsorIdFromArgs(), getOrgIdFromArgs()));
    }

    private void subscribeToData(Observable<List<CareTeamMember>> observable) {
        showLoading(getString(R.string.S_Loading_Template, getString(R.string.S_Team_Members)));
        // Cancelling before subscribing keeps a single live subscription, so an older request
        // can't overwrite newer data.
        cancelSubscription();

        mDownloadPatientsSubscription = observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        careTeamMembers -> {
                            // A result that arrives when the fragment is not resumed, or before
                            // the adapter exists, is ignored and the loading state stays.
                            if (isResumed() && mAdapter != null) {
                                mCareTeamMembers = careTeamMembers;
                                mAdapter.setCareTeamMembers(careTeamMembers);

                                // The data or empty state is chosen from the adapter's count after
                                // the update, not from the size of the received list.
                                if (mAdapter.getItemCount() > 0) {
                                    showData();
                                } else {
                                    showEmpty();
                                }
                            }
                        }, throwable -> {
                            showError(getString(R.string.S_Error_Bang), ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage());
                        }
                );

    }

    private void cancelSubscription() {
        // Unsubscribes only a subscription that exists and is still live.
        if (mDownloadPatientsSubscription != null && !mDownloadPatientsSubscription.isUnsubscribed()) {
            mDownloadPatientsSubscription.unsubscribe();
        }
    }
}
