/*
 * Stores the rows, the listener and the choice mode handed in by setters, then passes them to a
 * StandardListViewAdapter in onCreateView. The adapter's row picks come back through onRowSelected
 * and go on to the listener set here. The shared layout's button bar is hidden.
 */
package co.dorsania.patientio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.StandardListViewAdapter;
import co.dorsania.patientio.widget.ListViewItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rows to pick from; the picked row goes to the row listener.
 */
public class StandardSearchFragment extends Fragment implements StandardListViewAdapter.IRowSelectedListener {

    public interface IRowSelectedListener {
        void onRowSelected(ListViewItemData row);
    }

    private IRowSelectedListener mRowListener;
    private List<ListViewItemData> mRows = new ArrayList<>();
    /**
     * By default no row stays checked.
     */
    private int mSelectionType = ListView.CHOICE_MODE_NONE;

    public void setRowListener(IRowSelectedListener rowListener) {
        mRowListener = rowListener;
    }

    /**
     * Read only in onCreateView, so rows must be set before the view is built; null becomes an
     * empty list.
     */
    public void setAdapterRows(List<ListViewItemData> rows) {
        mRows = rows != null ? rows : new ArrayList<ListViewItemData>();
    }

    /**
     * The list's choice mode, such as ListView.CHOICE_MODE_SINGLE (1).
     */
    public void setSelectionType(int selectionType) {
        mSelectionType = selectionType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view_with_button_bar, container, false);
        view.findViewById(R.id.button_bar).setVisibility(View.GONE);
        ListView listView = view.findViewById(R.id.list_view);
        StandardListViewAdapter adapter = new StandardListViewAdapter(getActivity());
        adapter.setRowListener(this);
        adapter.setRows(mRows);
        listView.setChoiceMode(mSelectionType);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onRowSelected(ListViewItemData row) {
        // With no listener set, picks are dropped.
        if (mRowListener != null) {
            mRowListener.onRowSelected(row);
        }
    }
}
