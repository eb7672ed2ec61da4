/*
 * Task editor for multiple-choice tasks. It shows each choice as a list row and keeps the titles
 * of the chosen rows in mSelections. That set starts from task data deserialized by TaskUtils, or
 * from a saved string array, and generateAdapter builds one row per choice, checking rows whose
 * title is in the set. A row click toggles that row, and in single-choice mode selecting a row
 * clears the others. After each click the list redraws and notifyDataChanged is called. getData
 * serializes the set with TaskUtils, and hasValidData needs that result to be non-empty.
 */
package co.dorsania.patientio.fragment.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.StandardListViewAdapter;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.utils.TaskUtils;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.ListViewRowData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskEditDataChoiceFragment extends TaskEditDataFragment implements StandardListViewAdapter.IRowSelectedListener {

    private static final String STATE_SELECTED = "STATE_SELECTED";

    /**
     * True only when the task's measurement type is MULTIPLE_CHOICE_MULTIPLE; any other type
     * allows a single choice.
     */
    private boolean mAllowMultipleSelections = false;

    /**
     * Choices are tracked by row title, so two choices with the same text are selected and cleared
     * together.
     */
    private Set<String> mSelections;

    private ListView mListView;

    private StandardListViewAdapter mAdapter;

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListViewItemData data = mAdapter.getItem(position);
            // Only ListViewRowData items react to clicks; any other item type is ignored.
            if (data != null && data instanceof ListViewRowData) {
                ListViewRowData listViewRowData = (ListViewRowData) data;

                if (!getRowDataSelected(listViewRowData)) {
                    selectRowData(listViewRowData, true);

                    // In single mode, with A selected, tapping B adds B and removes A, leaving
                    // {B}. Tapping the row that is already selected clears it even in single mode,
                    // so an empty selection is possible.
                    if (!mAllowMultipleSelections) {
                        for (ListViewItemData d : mAdapter.getRows()) {
                            if (d != data && d instanceof ListViewRowData) {
                                selectRowData((ListViewRowData) d, false);
                            }
                        }
                    }
                } else {
                    selectRowData(listViewRowData, false);
                }

                // The adapter has to redraw so that the checkmark changes made by selectRowData
                // become visible.
                mAdapter.notifyDataSetChanged();
                notifyDataChanged();
            }
        }
    };

    @Override
    public void onCreateTaskSpecificView(Task task, LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        mAllowMultipleSelections = (task.getMeasurementType() == Task.MeasurementType.MULTIPLE_CHOICE_MULTIPLE);

        if (savedInstance == null) {
            mSelections = getSelectionsFromTask(task);
        } else {
            String[] selections = savedInstance.getStringArray(STATE_SELECTED);
            mSelections = new HashSet<>();
            Collections.addAll(mSelections, selections);
        }

        View view = inflater.inflate(R.layout.fragment_task_details_choice, container, true);
        mListView = ButterKnife.findById(view, R.id.task_details_list_view);

        setUpTaskTitleSubtitle(view, task);

        mAdapter = generateAdapter(task, mSelections);
        mAdapter.setHasCustomListener(true);

        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The branding subscription needs a selected patient id; with none selected it is skipped.
        if (Core.settings().getSelectedPatientId().isPresent()) {
            mAdapter.subscribeToUserBranding(Core.settings().getSelectedPatientId().get());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The set is copied into an array because the Bundle stores it as a string array.
        String[] selected = new String[mSelections.size()];
        mSelections.toArray(selected);
        outState.putStringArray(STATE_SELECTED, selected);
    }

    /**
     * Selecting adds the title and shows a black checkmark. Deselecting removes the title and sets
     * the accessory id to 0; the tint is left as it was.
     */
    private void selectRowData(ListViewRowData rowData, boolean isSelected) {
        if (isSelected) {
            mSelections.add(rowData.getTitle());
            rowData.setAccessoryIdentifier(R.drawable.checkmark);
            rowData.setAccessoryTintColor(getResources().getColor(R.color.black));
        } else {
            mSelections.remove(rowData.getTitle());
            rowData.setAccessoryIdentifier(0);
        }
    }

    private boolean getRowDataSelected(ListViewRowData rowData) {
        return mSelections.contains(rowData.getTitle());
    }

    private Set<String> getSelectionsFromTask(Task task) {
        return TaskUtils.deserializeChoiceData(task.getData());
    }

    private StandardListViewAdapter generateAdapter(Task task, Set<String> selections) {
        List<ListViewItemData> rows = new ArrayList<>();

        if (task.getChoices() != null) {
            for (String choice : task.getChoices()) {
                ListViewRowData rowData = new ListViewRowData(choice);

                // selections is mSelections here, so this call only sets each row's checkmark.
                // Adding a title that is already there, or removing one that is absent, leaves the
                // set unchanged. Titles in the set that match no choice stay in it.
                selectRowData(rowData, selections.contains(choice));
                rows.add(rowData);
            }
        }

        StandardListViewAdapter adapter = new StandardListViewAdapter(getActivity());
        adapter.setRows(rows);

        return adapter;
    }

    @Override
    public boolean hasValidData() {
        return !TextUtils.isEmpty(getData());
    }

    @Override
    public String getData() {
        return TaskUtils.serializeChoiceData(mSelections);
    }

    @Override
    public void onRowSelected(ListViewItemData row) {

    }
}
