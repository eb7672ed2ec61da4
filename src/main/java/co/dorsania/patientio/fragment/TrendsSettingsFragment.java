/*
 * Lets the user choose which of a patient's completed tasks appear in trends, and saves the choice
 * as a set of task ids in settings. The task list comes from a completed-tasks data stream that is
 * subscribed in onResume and dropped in onPause. Each emission gets inclusion flags from the
 * stored selection before the adapter shows it. The save menu item collects the flagged tasks,
 * stores their ids and finishes the activity.
 */
package co.dorsania.patientio.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.TrendsSettingsAdapter;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.SubscriptionUtils;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

public class TrendsSettingsFragment extends RecyclerViewStatesFragment {

    private String mPatientId;
    private TrendsSettingsAdapter mTrendsSettingsAdapter;
    /**
     * Both live from onResume to onPause.
     */
    private Subscription mSubTasks, mSubsError;
    /**
     * Latest emitted list and the source that saving reads; null until the first emission.
     */
    private List<Task> mTasks;
    /**
     * Null when no selection is stored; the tasks then keep the inclusion flags they arrive with.
     */
    private List<String> mSelectedTaskIds;

    public static TrendsSettingsFragment newInstance(String patientId) {
        TrendsSettingsFragment fragment = new TrendsSettingsFragment();
        Bundle args = new Bundle();
        args = ArgUtils.addPatientId(args, patientId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPatientId = ArgUtils.getPatientId(getArguments()).get();
        // Copied into a list so indexOf can test membership per task.
        if(Core.settings().getSelectedTrendsTasks(mPatientId).isPresent()) {
            mSelectedTaskIds = Lists.newArrayList(Core.settings().getSelectedTrendsTasks(mPatientId).get());
        }

        // The loading state stays until the first emission calls updateDataState.
        showLoading(getString(R.string.S_Loading_Template, getString(R.string.S_Trends)));
        setHasOptionsMenu(true);
    }

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        mTrendsSettingsAdapter = new TrendsSettingsAdapter(getActivity(), mPatientId);
        return mTrendsSettingsAdapter;
    }

    @Override
    public boolean allowPullToRefresh() {
        return false;
    }

    @Override
    public void onActionRefresh() {
        Core.data().getUser(mPatientId).refreshData(false);
        Core.data().getUserBranding(mPatientId).refreshData(false);
        Core.data().getCompletedTasks(mPatientId).refreshData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeToDataStreams();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both streams while paused, so no UI updates run in the background.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubTasks, mSubsError));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {

            case R.id.menu_save:
                saveSelectedTaskIds();
                // The activity finishes even when saveSelectedTaskIds returned early without
                // storing anything.
                getActivity().finish();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    private void subscribeToDataStreams() {
        List<Observable<Throwable>> errorObservables = new ArrayList<>();
        mSubTasks = Core.data().getCompletedTasks(mPatientId).valueStream().observeOn(AndroidSchedulers.mainThread()).subscribe(
                tasks -> {
                    mTasks = tasks;
                    // The list is stored even when not resumed, so a later save sees the newest
                    // tasks.
                    if (isResumed()) {

                        // A missing or empty selection leaves the flags as they are. Otherwise
                        // each task is flagged exactly when its id is in the selection: selection
                        // [A] over tasks A and B includes A and excludes B.
                        if (mSelectedTaskIds != null && mSelectedTaskIds.size()>0) {
                            for(Task task : tasks) {
                                if(mSelectedTaskIds.indexOf(task.getTaskId()) < 0) {
                                    task.setIncludedInTrends(false);
                                } else {
                                    task.setIncludedInTrends(true);
                                }
                            }
                        }

                        mTrendsSettingsAdapter.setTasks(tasks);
                        // An empty task list shows the empty state instead of data.
                        updateDataState();
                    }
                },
                genErrorAction()
        );
        // The completed-tasks error stream is the only source added to this merge.
        errorObservables.add(Core.data().getCompletedTasks(mPatientId).errorStream());
        mSubsError = Observable.merge(errorObservables)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genErrorAction(), genErrorAction());

    }

    private void updateDataState() {
        if (mTrendsSettingsAdapter != null && mTrendsSettingsAdapter.getItemCount() > 0) {
            showData();
        } else {
            showEmpty();
        }
    }

    private Action1<Throwable> genErrorAction() {
        return throwable -> {
            Timber.e(throwable, "genErrorAction Exception");
            // The title is a generic error string; the detail comes from ServerUtils' mapping of
            // the throwable.
            showError(getString(R.string.S_Error_Bang),
                    ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage());
        };
    }

    private void saveSelectedTaskIds() {
        ArrayList<String> selectedTaskIds = new ArrayList<>();
        // mTasks is null until the first emission; saving before then keeps the stored selection.
        if (mTasks == null) {
            return;
        }
        // Only flagged tasks are saved, and ImmutableSet drops duplicate ids. If none are flagged
        // an empty set is stored, and on the next open the size check then leaves the flags
        // untouched.
        for(Task task : mTasks) {
            if(task.isIncludedInTrends()) {
                selectedTaskIds.add(task.getTaskId());
            }
        }
        Core.settings().setSelectedTrendsTasks(mPatientId, ImmutableSet.copyOf(selectedTaskIds));
    }
}
