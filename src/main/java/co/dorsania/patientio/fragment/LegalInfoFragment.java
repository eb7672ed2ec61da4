/*
 * Shows a fixed legal menu: one header followed by privacy policy, terms, attributions and
 * analytics opt-out rows. The adapter is created in createAdapter with a divider decoration and
 * with this fragment as both its completion and row listener. onResume asks the adapter to
 * subscribe to data, and onPause asks it to unsubscribe. When the adapter reports completion, the
 * fragment builds the rows, sets them and shows either the data or the empty view. Tapping a row
 * dispatches on the int tag stored in it to the matching ActionUtils action.
 */
package co.dorsania.patientio.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.StandardListViewAdapterV2;
import co.dorsania.patientio.adapters.decorations.DividerItemDecoration;
import co.dorsania.patientio.util.ActionUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.widget.ListViewHeaderData;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.ListViewRowData;

import java.util.ArrayList;

public class LegalInfoFragment extends RecyclerViewStatesFragment implements StandardListViewAdapterV2.IOnSubscriptionsCompletedListener, StandardListViewAdapterV2.IRowSelectedListener {

    // Adapters
    private StandardListViewAdapterV2 mAdapter;

    /**
     * Each row carries one of these tags, and onRowSelected reads it back, so the four values must
     * stay distinct.
     */
    private static final int ROW_TAG_PRIVACY = 0;
    private static final int ROW_TAG_TERMS = 1;
    private static final int ROW_TAG_ATTRIBUTIONS = 2;
    private static final int ROW_TAG_ANALYTICS = 3;

    // --------------------------------------------------------------------------------
    // Static built-in methods
    // --------------------------------------------------------------------------------

    public static LegalInfoFragment newInstance(final String patientId) {
        final LegalInfoFragment fragment = new LegalInfoFragment();

        Bundle args = new Bundle();
        args = ArgUtils.addPatientId(args, patientId);
        fragment.setArguments(args);
        return fragment;
    }

    // --------------------------------------------------------------------------------
    // Instance built-in methods
    // --------------------------------------------------------------------------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loading state lasts until onSubscriptionsCompleted switches to the data or empty
        // view.
        showLoading(getString(R.string.S_Loading_Legal_DOT));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstance) {
        final View view = super.onCreateView(inflater, container, savedInstance);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subscribe if data needs to be refreshed
        mAdapter.subscribeToData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unsubscribe from data streams
        mAdapter.unsubscribeFromData();
    }

    // --------------------------------------------------------------------------------
    // Overrides
    // --------------------------------------------------------------------------------

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        mAdapter = new StandardListViewAdapterV2(getActivity());

        getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        // Registering this listener is what leads to the rows being built and shown.
        mAdapter.setOnSubscriptionsCompletedListener(this);
        mAdapter.setRowListener(this);

        return mAdapter;
    }

    @Override
    public boolean allowPullToRefresh() {
        return false;
    }

    @Override
    public void onActionRefresh() {

    }

    // --------------------------------------------------------------------------------
    // Helper methods
    // --------------------------------------------------------------------------------

    private ArrayList<ListViewItemData> getAdapterRows() {
        // The order of additions here is the display order: the header first, then four rows that
        // share one icon and differ in title and tag.
        final ArrayList<ListViewItemData> rows = new ArrayList<>();

        // Header
        rows.add(new ListViewHeaderData(getString(R.string.S_Legal)));

        //Privacy
        {
            final ListViewRowData rowData = new ListViewRowData(getString(R.string.S_Privacy_Policy));
            rowData.setImageIdentifier(R.drawable.ico_legal);
            rowData.setTag(ROW_TAG_PRIVACY);
            rows.add(rowData);
        }

        //TOS
        {
            final ListViewRowData rowData = new ListViewRowData(getString(R.string.S_Terms_and_Conditions));
            rowData.setImageIdentifier(R.drawable.ico_legal);
            rowData.setTag(ROW_TAG_TERMS);
            rows.add(rowData);
        }

        //Attributions
        {
            final ListViewRowData rowData = new ListViewRowData(getString(R.string.S_Attributions));
            rowData.setImageIdentifier(R.drawable.ico_legal);
            rowData.setTag(ROW_TAG_ATTRIBUTIONS);
            rows.add(rowData);
        }

        //Analytics opt-out
        {
            final ListViewRowData rowData = new ListViewRowData(getString(R.string.S_Analytics_Opt_Out));
            rowData.setImageIdentifier(R.drawable.ico_legal);
            rowData.setTag(ROW_TAG_ANALYTICS);
            rows.add(rowData);
        }

        return rows;
    }

    @Override
    protected EmptyViewManager createEmptyViewManager() {
        return new DefaultEmptyView(getString(R.string.S_Error_Bang));
    }

    @Override
    public void onSubscriptionsCompleted() {
        // The rows are rebuilt and replaced on every completion rather than appended.
        mAdapter.setRows(getAdapterRows());

        // With a header and four rows just set, the empty branch is reached only if the adapter
        // reports no items.
        if (mAdapter.getItemCount() > 0) {
            showData();
        } else {
            showEmpty();
        }
    }

    @Override
    public void onRowSelected(final ListViewItemData row) {

        // The cast expects a ListViewRowData whose tag was set as an int in getAdapterRows.
        final int tag = (int) ((ListViewRowData) row).getTag();

        switch (tag) {
            case ROW_TAG_PRIVACY:
                ActionUtils.actionPrivacyPolicy(getActivity());
                break;

            case ROW_TAG_TERMS:
                ActionUtils.actionTermsOfService(getActivity());
                break;

            case ROW_TAG_ATTRIBUTIONS:
                ActionUtils.actionAttributions(getActivity());
                break;

            case ROW_TAG_ANALYTICS:
                ActionUtils.actionAnalyticsOptOut(getActivity());
                break;

            // Any other tag value does nothing.
            default:
                break;
        }
    }
}
