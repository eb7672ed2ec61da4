package co.dorsania.patientio.fragment.task;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.StandardListViewAdapterV2;
import co.dorsania.patientio.fragment.RecyclerViewStatesFragment;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.server.model.IntervalType;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.widget.ListViewChartData;
import co.dorsania.patientio.widget.ListViewItemData;

import java.util.ArrayList;

/**
 * The history tab of a task: the chart of the patient's earlier results of that task, which the
 * chart row fetches from the server.
 */
public class TaskHistoryFragment extends RecyclerViewStatesFragment {

    private static final String ARG_TASK = "ARG_TASK";

    private StandardListViewAdapterV2 mAdapter;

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
        String patientId = ArgUtils.getPatientId(getArguments()).orNull();
        ArrayList<ListViewItemData> rows = new ArrayList<>();
        rows.add(new ListViewChartData(task, patientId, false, IntervalType.MONTH));
        mAdapter.setRows(rows);
        showData();
        return mAdapter;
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
