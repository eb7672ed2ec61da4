/*
 * Builds a sectioned, checkable list of tasks for choosing which ones appear in trends. setTasks
 * stores the task list and calls buildRowSet. buildRowSet drops tasks whose charting method is
 * NONE, groups the rest under their first tag, and flattens the groups into one row list of
 * headers, each followed by its tasks. getItemViewType reads that row list to pick a header or
 * task layout, and onBindViewHolder fills the row. Tapping a task row writes the new checked state
 * straight back into its Task.
 */
package co.dorsania.patientio.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.viewholders.RowCheckedOneLineViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowHeaderViewHolder;
import co.dorsania.patientio.branding.ui.BrandingCheckedTextView;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TrendsSettingsAdapter extends BrandableAdapter {

    /**
     * View type codes returned by getItemViewType; a row that matches neither gets -1 and reaches
     * the default branch of onCreateViewHolder.
     */
    private static final int ROW_TYPE_TASK = 0;
    private static final int ROW_TYPE_HEADER = 1;

    private Context mContext;

    /**
     * Holds headers and tasks mixed, in display order. It starts empty, so getItemCount is 0 until
     * setTasks runs, and buildRowSet replaces it as a whole instead of editing it.
     */
    private ArrayList<Data> mRowSet = new ArrayList<>();

    private List<Task> mTasks;

    public TrendsSettingsAdapter(Context context, String patientId) {

        super(context, patientId);

        mContext = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;

        switch (viewType) {

            case ROW_TYPE_TASK:{

                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_composite_checked_one_line, parent, false);

                vh = new RowCheckedOneLineViewHolder(view);

                break;
            }

            case ROW_TYPE_HEADER:{

                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_view_row_section_header, parent, false);

                vh = new RowHeaderViewHolder(view);

                break;
            }

            default:{

                // Reached for type -1, a task row whose Task is null. The bare View still gives
                // RecyclerView a holder, and onBindViewHolder has no case for this type, so the
                // row stays blank.
                vh = new RecyclerView.ViewHolder(new View(mContext)) {};

            }
        }


        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int type = getItemViewType(position);

        switch (type) {
            case ROW_TYPE_TASK:{

                final DataTask data = (DataTask) mRowSet.get(position);

                final RowCheckedOneLineViewHolder vh = (RowCheckedOneLineViewHolder) holder;

                vh.mCheckedTextOne.setText(data.getTask().getName());

                vh.mCheckedTextOne.setChecked(data.getTask().isIncludedInTrends());

                // The listener sits on the container, which is cast to LinearLayout, and its first
                // child is taken as the checked text. The toggled state is stored in the same Task
                // object that the caller's list holds, so the choice lives there and not in the
                // adapter.
                vh.mCheckedTextC.setOnClickListener(v -> {

                    BrandingCheckedTextView checkedTv =
                            (BrandingCheckedTextView) ((LinearLayout) v).getChildAt(0);

                    checkedTv.toggle();

                    data.getTask().setIncludedInTrends(checkedTv.isChecked());
                });

                break;
            }

            case ROW_TYPE_HEADER:{

                DataHeader data = (DataHeader) mRowSet.get(position);

                RowHeaderViewHolder vh = (RowHeaderViewHolder) holder;

                vh.mTextView.setText(data.getHeaderText());

                vh.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        Object rowData = mRowSet.get(position);

        // Only a DataTask with a non-null Task counts as a task row; a DataTask whose Task is null
        // falls through to -1.
        return rowData instanceof DataHeader ?
                ROW_TYPE_HEADER : rowData instanceof DataTask && ((DataTask) rowData).getTask() != null
                ? ROW_TYPE_TASK : -1;

    }

    @Override
    public long getItemId(int position) {

        return mTasks.get(position).hashCode();
    }

    @Override
    public int getItemCount() {

        return mRowSet.size();
    }

    @Override
    public void onBranding(Branding branding) {

        // Re-binds every row so branded widgets pick up the new branding; the row set itself is
        // left unchanged.
        notifyDataSetChanged();
    }

    /**
     * Rows exist only after this call; it rebuilds the whole row set from the given list each
     * time.
     */
    public void setTasks(List<Task> tasks) {

        mTasks = tasks;

        buildRowSet();

    }

    private void buildRowSet() {

        HashMap<String, List<DataTask>> mSectionRows = new HashMap<>();

        ArrayList<Data> rowSet = new ArrayList<>();

        Task task;
        String tag;

        // Example: Walk tagged Activity, Run tagged activity and BP with no tags give section
        // activity holding Run and Walk, and section other holding BP.
        for (int i = 0, n = mTasks.size(); i < n; i++) {

            task = mTasks.get(i);

            if (task.getChartingMethod() != Task.ChartingMethod.NONE) {

                // A task with null or empty tags lands in this section. Its key is sorted with the
                // other keys, so it is not forced to the end.
                tag = "other"; // default

                if (task.getTags() != null && task.getTags().size() > 0)
                    tag = task.getTags().get(0).toLowerCase();

                if (!mSectionRows.containsKey(tag))
                    mSectionRows.put(tag, new ArrayList<>());

                mSectionRows.get(tag).add(new DataTask(task));
            }
        }

        for (List<DataTask> dataTasks : mSectionRows.values())
            Collections.sort(dataTasks, (lhs, rhs) -> lhs.getTask().getName().toLowerCase().compareTo(rhs.getTask().getName().toLowerCase()));

        List<String> sortedKeys = new ArrayList<>();
        sortedKeys.addAll(mSectionRows.keySet());

        // HashMap key order is unspecified, so the keys are sorted to keep the section order
        // stable across rebuilds.
        Collections.sort(sortedKeys);

        for (String key : sortedKeys) {

            // The header text is the lowercased tag, or other.
            rowSet.add(new DataHeader(key));

            for (DataTask dataTask : mSectionRows.get(key))
                rowSet.add(dataTask);
        }

        mRowSet = rowSet;

        // Refreshes everything, because the list is rebuilt whole and no per-row changes are
        // tracked.
        notifyDataSetChanged();

    }

    class DataTask extends Data {

        private Task mTask;

        public DataTask(Task task) {

            mTask = task;

        }

        public Task getTask(){
            return mTask;
        }

        public void setTask(Task task){
            mTask = task;
        }
    }

    private class DataHeader extends Data {

        private String mHeaderText;

        private DataHeader(String headerText){
            mHeaderText = headerText;
        }

        public String getHeaderText(){
            return mHeaderText;
        }
    }

    private abstract class Data {

    }
}
