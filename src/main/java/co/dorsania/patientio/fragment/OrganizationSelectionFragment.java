/*
 * Builds a fixed list from the Sponsor passed in the arguments: one header row, then one row for
 * each organization whose messaging is not switched off. Each row carries its Organization as tag
 * data. On selection the fragment finds a parent that implements IOnOrganizationSelectedListener
 * and passes that organization on. The rows are built once, in createAdapter, which also picks
 * between the data state and the empty state.
 */
package co.dorsania.patientio.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.StandardListViewAdapterV2;
import co.dorsania.patientio.adapters.decorations.DividerItemDecoration;
import co.dorsania.patientio.sdk.model.Organization;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.util.ListenerUtils;
import co.dorsania.patientio.widget.ListViewHeaderData;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.ListViewRowData;

import java.util.ArrayList;

/**
 * Lists the sponsor's organizations whose inbox the caregiver can open; picking one tells the
 * parent listener.
 */
public class OrganizationSelectionFragment extends RecyclerViewStatesFragment implements StandardListViewAdapterV2.IRowSelectedListener {

    private static final String ARG_SPONSOR = "ARG_SPONSOR";

    public interface IOnOrganizationSelectedListener {
        void onOrganizationSelected(Organization organization);
    }

    private StandardListViewAdapterV2 mAdapter;

    public static OrganizationSelectionFragment newInstance(Sponsor sponsor) {
        OrganizationSelectionFragment fragment = new OrganizationSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SPONSOR, sponsor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        mAdapter = new StandardListViewAdapterV2(getActivity());
        // The orientation 1 matches LinearLayoutManager.VERTICAL in DividerItemDecoration, so
        // dividers go under the rows.
        getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mAdapter.setRowListener(this);
        mAdapter.setRows(getAdapterRows());
        // The header always counts as one item, so more than one item means at least one
        // organization; for example, header plus two organizations gives 3 and shows data, while
        // the header alone gives 1 and shows the empty view.
        if (mAdapter.getItemCount() > 1) {
            showData();
        } else {
            showEmpty();
        }
        return mAdapter;
    }

    private ArrayList<ListViewItemData> getAdapterRows() {
        ArrayList<ListViewItemData> rows = new ArrayList<>();
        // Null when the arguments have no sponsor, and then only the header is added.
        Sponsor sponsor = getArguments().getParcelable(ARG_SPONSOR);
        rows.add(new ListViewHeaderData(getString(R.string.S_Organizations)));
        if (sponsor != null && sponsor.getOrganizations() != null) {
            for (Organization organization : sponsor.getOrganizations()) {
                // An organization is left out only when messagingEnabled is exactly Boolean.FALSE;
                // null settings or a null flag keep it in the list.
                if (organization.getOrganizationSettings() == null || !Boolean.FALSE.equals(organization.getOrganizationSettings().getMessagingEnabled())) {
                    ListViewRowData row = new ListViewRowData(organization.getName());
                    // Every organization gets the same placeholder icon.
                    row.setImageIdentifier(R.drawable.ico_organization_placeholder);
                    row.setTagData(organization);
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    @Override
    protected EmptyViewManager createEmptyViewManager() {
        return new DefaultEmptyView(getString(R.string.S_Empty_Inbox));
    }

    @Override
    protected boolean allowPullToRefresh() {
        return false;
    }

    /**
     * Does nothing, since the rows come from the arguments and pull-to-refresh is turned off.
     */
    @Override
    protected void onActionRefresh() {
    }

    @Override
    public void onRowSelected(ListViewItemData row) {
        IOnOrganizationSelectedListener listener = ListenerUtils.findParentListener(IOnOrganizationSelectedListener.class, this, false);
        // With no matching parent, the selection is ignored.
        if (listener != null) {
            // The cast holds for the rows built in getAdapterRows, whose tag is always an
            // Organization.
            listener.onOrganizationSelected((Organization) ((ListViewRowData) row).getTagData());
        }
    }
}
