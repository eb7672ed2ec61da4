/*
 * createAdapter returns an empty adapter at once and subscribes to the first value of the
 * patient's user stream. When that value arrives on the main thread, the patient becomes the
 * adapter's selected user. A single monthly chart row for the task is then set, and the data state
 * is shown. onDestroy drops the subscription. Pull-to-refresh is off, and refresh does nothing.
 */
package co.dorsania.patientio.fragment.task;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.StandardListViewAdapterV2;
import co.dorsania.patientio.fragment.RecyclerViewStatesFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.server.model.IntervalType;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.widget.ListViewChartData;
import co.dorsania.patientio.widget.ListViewItemData;

import java.util.ArrayList;
import java.util.Collections;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

/**
 * The history tab of a task: the chart of the patient's earlier results of that task, which the
 * chart row fetches from the server.
 */
public class TaskHistoryFragment extends RecyclerViewStatesFragment {

    private static final String ARG_TASK = "ARG_TASK";

    private StandardListViewAdapterV2 mAdapter;
    private Subscription mPatientSubscription;

    /**
     * The patient id goes in through ArgUtils and the task is stored under ARG_TASK; createAdapter
     * reads both back.
     */
    public static TaskHistoryFragment getInstance(String patientId, Task task) {
        TaskHistoryFragment fragment = new TaskHistoryFragment();
        Bundle args = ArgUtils.addPatientId(new Bundle(), patientId);
        args.putParcelable(ARG_TASK, task);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        mAdapter = new StandardListViewAdapterV2(getActivity());
        Task task = getArguments().getParcelable(ARG_TASK);
        // Null when the arguments hold no patient id.
        String patientId = ArgUtils.getPatientId(getArguments()).orNull();
        // The chart row draws for the adapter's selected user, so the row waits for the patient.
        mPatientSubscription = Core.data().getUser(patientId).valueStream().take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(patient -> {
                    // Runs at most once because only the first value is taken, so later changes to
                    // the user do not rebuild the row.
                    mAdapter.setSelectedUser(patient);
                    ArrayList<ListViewItemData> rows = new ArrayList<>();
                    // The chart is built for a monthly interval.
                    rows.add(new ListViewChartData(task, patientId, false, IntervalType.MONTH));
                    mAdapter.setRows(rows);
                    // The only call that changes the shown state; if loading the user fails, the
                    // error is only logged and the state is left as it was.
                    showData();
                }, Timber::e);
        return mAdapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wrapped in a one-item list to use the shared unsubscribe helper.
        SubscriptionUtils.unsubscribeSubscriptions(Collections.singletonList(mPatientSubscription));
    }

    @Override
    protected EmptyViewManager createEmptyViewManager() {
        return new DefaultEmptyView(getString(R.string.S_No_Trends_Title));
    }

    @Override
    protected boolean allowPullToRefresh() {
        return false;
    }

    @Override
    protected void onActionRefresh() {
    }
}
