/*
 * Shows a patient's care center content items in a staggered grid, optionally narrowed by a care
 * plan id and/or category id passed in the arguments, with a further text filter applied by the
 * adapter. onResume subscribes to three streams: the content item values, which are filtered and
 * sorted here; the patient's user record, which yields an organization id for the adapter; and a
 * merged error stream. onPause unsubscribes all three. Refresh asks the content item source to
 * reload, and the new items arrive through the value stream subscription, not through the refresh
 * call.
 */
package co.dorsania.patientio.fragment.carecenter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.CareCenterEducationListAdapter;
import co.dorsania.patientio.fragment.RecyclerViewStatesFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.CareCenterContentItem;
import co.dorsania.patientio.sdk.model.SessionToken;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.SubscriptionUtils;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class CareCenterEducationListFragment extends RecyclerViewStatesFragment {
    private CareCenterEducationListAdapter mAdapter;
    /**
     * The three subscriptions are kept in fields so onPause can release them together.
     */
    private Subscription mSubCareCenterContentItems;
    private Subscription mSubPatient;
    private Subscription mSubsError;

    public static CareCenterEducationListFragment newInstance(String patientId, Optional<String> filterCategoryId, Optional<String> filterCarePlanId)
    {
        Bundle args = new Bundle();
        ArgUtils.addPatientId(args, patientId);
        // Each optional filter is written only when present, so the matching getter returns absent
        // otherwise.
        if (filterCategoryId.isPresent()) ArgUtils.addCategoryId(args, filterCategoryId.get());
        if (filterCarePlanId.isPresent()) ArgUtils.addCareplanId(args, filterCarePlanId.get());

        CareCenterEducationListFragment fragment = new CareCenterEducationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeToDataStreams();
    }

    @Override
    public void onPause() {
        super.onPause();
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubPatient, mSubCareCenterContentItems, mSubsError));
    }

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        // Calls get on the logged-in user id, so a logged-in user is a precondition for building
        // the adapter.
        mAdapter = new CareCenterEducationListAdapter(getActivity(), Core.data().getLoggedInUserIdValue().get());
        return mAdapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The number of columns is how many minimum-width columns fit across the screen; for
        // example, a width of 1080 px with a minimum of 300 px gives 3 spans, and a screen
        // narrower than one column gives 0, which is clamped to 1.
        int numSpans = screenWidth / getResources().getDimensionPixelSize(R.dimen.care_center_min_column_width);
        return new StaggeredGridLayoutManager(Math.max(1, numSpans), StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    public boolean allowPullToRefresh() {
        // Pull to refresh is off until the adapter exists and while a text filter is set.
        return mAdapter != null && TextUtils.isEmpty(mAdapter.getFilter());
    }

    @Override
    public void onActionRefresh() {
        Core.data().getCareCenterContentItems(getPatientIdFromArgs()).refreshData(false);
    }

    @Override
    protected EmptyViewManager createEmptyViewManager() {
        return new DefaultEmptyView(getString(R.string.S_Search_Empty));
    }

    private String getPatientIdFromArgs() {
        // Gives null when no patient id was passed.
        return ArgUtils.getPatientId(getArguments()).orNull();
    }

    private Optional<String> getCarePlanIdFromArgs() {
        return ArgUtils.getCareplanId(getArguments());
    }

    private Optional<String> getCategoryIdsFromArgs() {
        return ArgUtils.getCategoryId(getArguments());
    }

    /**
     * Does nothing before the adapter is created; when matches remain, the list scrolls back to
     * the top so the first match shows.
     */
    public void setFilter(String filter) {
        if (mAdapter != null) {
            mAdapter.setFilter(filter);

            if (mAdapter.getItemCount() > 0) {
                showData();
                getRecyclerView().smoothScrollToPosition(0);
            } else {
                showEmpty();
            }
        }
    }

    private void subscribeToDataStreams() {
        // Holds the error streams that are merged into mSubsError at the end of this method.
        ArrayList<Observable<Throwable>> errorObservables = new ArrayList<>();

        // Subscribe to the care center items data stream
        mSubCareCenterContentItems = Core.data().getCareCenterContentItems(getPatientIdFromArgs()).valueStream()
                .flatMap(items -> {
                    return Observable.from(items)
                            .filter(careCenterContentItem -> {
                                // A null item is dropped. With no filters every item is kept.
                                // Otherwise an item is kept if it matches the care plan or the
                                // category: with care plan "A" and category "B", an item whose
                                // care plan ids are [A] is kept even if its category ids are
                                // empty.
                                if ( careCenterContentItem == null ) return false;
                                else if ( !getCarePlanIdFromArgs().isPresent() && !getCategoryIdsFromArgs().isPresent() ) {
                                    return true;
                                } else if ( getCarePlanIdFromArgs().isPresent()
                                        && careCenterContentItem.getCarePlanIds() != null
                                        && careCenterContentItem.getCarePlanIds().contains(getCarePlanIdFromArgs().get())) {
                                    return true;
                                } else if ( getCategoryIdsFromArgs().isPresent()
                                        && careCenterContentItem.getCategoryIds() != null
                                        && careCenterContentItem.getCategoryIds().contains(getCategoryIdsFromArgs().get())) {
                                    return true;
                                } else {return false;}
                            })
                            .toSortedList((item1, item2) -> {
                                // Sorts by sort order ascending, with title order breaking ties;
                                // for example, (2,"c"), (1,"b") and (1,"a") become (1,"a"),
                                // (1,"b"), (2,"c").
                                if (item1.getSortOrder() == item2.getSortOrder()) {
                                    return item1.getTitle().compareTo(item2.getTitle());
                                } else {
                                    return Integer.compare(item1.getSortOrder(), item2.getSortOrder());
                                }
                            });
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // Lists delivered while the fragment is not resumed are ignored.
                    if (isResumed()) {
                        // Update the adapter
                        mAdapter.setContentItems(items);

                        // Show the appropriate layout
                        if (mAdapter.getItemCount() > 0) {
                            showData();
                        } else {
                            showEmpty();
                        }
                    }
                }, genErrorAction());

        // Collect the errors for the data stream
        errorObservables.add(Core.data().getCareCenterContentItems(getPatientIdFromArgs()).errorStream());

        // Track the patient's organization id
        mSubPatient = Core.data().getUser(getPatientIdFromArgs()).valueStream()
                .flatMap(patient -> {
                    // Only a user with the patient role and a non-empty organization id emits;
                    // otherwise nothing is emitted and the adapter keeps its current organization
                    // id.
                    if ( patient.hasRole(SessionToken.Role.PATIENT) && !TextUtils.isEmpty(patient.getOrganizationId())) {
                        return Observable.just(patient.getOrganizationId());
                    }
                    return Observable.empty();
                })
                .distinctUntilChanged()
                .subscribe(orgId -> {
                    if ( isResumed() ) {
                        mAdapter.setOrgId(orgId);
                    }
                }, genErrorAction());

        // Each error emitted as a value by a source is shown with the same action that handles a
        // terminal failure of the merged stream.
        mSubsError = Observable.merge(errorObservables)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genErrorAction(), genErrorAction());
    }

    private Action1<Throwable> genErrorAction() {
        return throwable -> {
            // Converts the throwable into a service error and shows its localized message.
            showError(getString(R.string.S_Error_Bang), ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage());
        };
    }
}
