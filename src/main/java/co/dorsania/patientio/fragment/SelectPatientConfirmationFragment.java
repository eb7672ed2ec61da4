/*
 * Shows a read-only summary of one patient and lets the user confirm that patient, either with the
 * bottom button or with a menu item. The patient comes from the arguments, or from saved state
 * under STATE_FRESH_USER when that key is present. fetchPatient loads the patient by id from the
 * session and turns the result into list rows: a profile image, then the care plans, then the
 * organization. The fetch starts in onCreateView, and onResume starts it again until one result
 * has been shown. Confirming passes the argument patient, not the fetched user, to the parent's
 * IConfirmPatientListener.
 */
package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.StandardListViewAdapterV2;
import co.dorsania.patientio.adapters.decorations.DividerItemDecoration;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Patient;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.util.ListenerUtils;
import co.dorsania.patientio.util.MenuUtil;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.widget.ListViewHeaderData;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.ListViewProfileImageData;
import co.dorsania.patientio.widget.ListViewRowData;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Arrays;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class SelectPatientConfirmationFragment extends RecyclerViewStatesFragment {
    private static final String ARG_PATIENT = "ARG_PATIENT";
    private static final String STATE_FRESH_USER = "STATE_FRESH_USER";

    /**
     * These tags mark which kind of row each list item is.
     */
    private static final int ROW_TAG_PROFILE_IMAGE = 0;
    private static final int ROW_TAG_ORGANIZATION = 1;
    private static final int ROW_TAG_CARE_PLAN = 2;

    private StandardListViewAdapterV2 mAdapter;
    private IConfirmPatientListener mListener;

    private Subscription mPatientSubscription;
    private Patient mPatient;
    /**
     * This is set only after a result has been applied while resumed, and it stops onResume from
     * fetching again.
     */
    private boolean mPatientLoaded;

    /**
     * When patient is null no arguments are set, so getArgPatient returns null for this instance.
     */
    public static SelectPatientConfirmationFragment newInstance(Patient patient) {
        SelectPatientConfirmationFragment fragment = new SelectPatientConfirmationFragment();
        if (patient != null) {
            Bundle args = new Bundle();
            args.putParcelable(ARG_PATIENT, patient);
            fragment.setArguments(args);
        }

        fragment.setHasOptionsMenu(true);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = ListenerUtils.findParentListener(IConfirmPatientListener.class, this, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading state stays until fetchPatient's callbacks switch to data or empty.
        showLoading(getString(R.string.S_Loading_Patient_DOT));
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = super.onCreateView(inflater, container, savedInstance);
        Patient patient = getArgPatient();
        // A patient found in saved state takes the place of the argument patient.
        if (savedInstance != null && savedInstance.containsKey(STATE_FRESH_USER))
            patient = savedInstance.getParcelable(STATE_FRESH_USER);

        mPatient = patient;
        fetchPatient();

        mButtonBar.setVisibility(View.VISIBLE);
        mSecondaryButton.setVisibility(View.GONE);
        mPrimaryButton.setText(R.string.S_Select_Patient);
        mPrimaryButton.setOnClickListener(view1 -> performDoneAction());
        // The bottom padding equals the button bar height, so the end of the list can scroll clear
        // of the bar.
        mDataSwipeToRefreshContainer.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.buttonBarHeight));

        return view;
    }

    private void fetchPatient() {
        // Results are moved to the main thread because the callbacks touch the adapter and the
        // views.
        mPatientSubscription = Core.session().fetchPatientWithId(mPatient.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                            // A result that arrives while the fragment is detached or paused is
                            // dropped, and mPatientLoaded stays false, so the next onResume
                            // fetches again.
                            if (getActivity() == null || !isResumed())
                                return;
                            mAdapter.setRows(getAdapterRows(user));
                            mPatientLoaded = true;
                            if (mAdapter.getItemCount() > 0) {
                                showData();
                            } else {
                                showEmpty();
                            }
                        }, throwable -> {
                            // Clearing the field after an error lets onResume start a new fetch on
                            // the next resume.
                            mPatientSubscription = null;
                            if (getActivity() != null)
                                showEmpty();
                        },
                        () -> mPatientSubscription = null
                );
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.subscribeToData();
        // A new fetch starts only when nothing has been shown yet, a patient is known, and no
        // fetch is still running.
        if (!mPatientLoaded && mPatient != null
                && (mPatientSubscription == null || mPatientSubscription.isUnsubscribed()))
            fetchPatient();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fetch is cancelled here and started again in onResume until the patient has been
        // shown.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mPatientSubscription));
        // This pairs with subscribeToData in onResume.
        mAdapter.unsubscribeFromData();
    }

    @Override
    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        mAdapter = new StandardListViewAdapterV2(getActivity());
        getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        return mAdapter;
    }

    @Override
    protected boolean allowPullToRefresh() {
        // Pull-to-refresh is off, which is why onActionRefresh does nothing.
        return false;
    }

    @Override
    protected void onActionRefresh() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any fetch still running is cancelled together with the view.
        if (mPatientSubscription != null && !mPatientSubscription.isUnsubscribed())
            mPatientSubscription.unsubscribe();
    }

    /**
     * Confirming is allowed only when the argument patient has an id.
     */
    private boolean allowDoneAction() {
        return getArgPatient().getId() != null;
    }

    /**
     * The return value tells onOptionsItemSelected whether the menu click was handled.
     */
    private boolean performDoneAction() {
        if (allowDoneAction()) {
            mListener.onPatientConfirmed(getArgPatient());
            return true;
        }

        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first, so only menu_confirm_patient's items are shown here.
        menu.clear();
        inflater.inflate(R.menu.menu_confirm_patient, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.confirm_patient);
        if (item != null) {
            // The confirm item is hidden and disabled together whenever confirming isn't allowed.
            boolean enabled = allowDoneAction() && MenuUtil.hasOptionsMenu(this);
            item.setEnabled(enabled);
            item.setVisible(enabled);
            // mutate() gives this item its own drawable state, so the color filter doesn't tint
            // other users of the same icon.
            item.getIcon().mutate().setColorFilter(getResources().getColor(R.color.menu_icon), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every other item goes to the superclass.
        return item.getItemId() == R.id.confirm_patient ? performDoneAction() : super.onOptionsItemSelected(item);
    }

    public Patient getArgPatient() {
        return getArguments() != null && getArguments().containsKey(ARG_PATIENT) ?
                (Patient) getArguments().getParcelable(ARG_PATIENT) : null;
    }

    /**
     * The profile row always comes first; each section header appears only when its section has
     * content. For example, a patient with two care plans and an organization gives 1 + (1 + 2) +
     * (1 + 1) = 6 rows.
     */
    private ArrayList<ListViewItemData> getAdapterRows(User patient) {
        ArrayList<ListViewItemData> rows = new ArrayList<>();

        ListViewProfileImageData profileImageRow = new ListViewProfileImageData(patient, null, false);
        profileImageRow.setTag(ROW_TAG_PROFILE_IMAGE);
        profileImageRow.setUser(patient);
        rows.add(profileImageRow);

        if (patient.getCarePlanAssociations() != null && patient.getCarePlanAssociations().size() > 0) {
            rows.add(new ListViewHeaderData(getString(R.string.S_Care_Plans)));
            Stream.of(patient.getCarePlanAssociations()).forEach(
                    carePlan -> {
                        ListViewRowData row = new ListViewRowData(carePlan.getCarePlanName());
                        row.setTag(ROW_TAG_CARE_PLAN);
                        // Care plan and organization rows are for display and can't be selected.
                        row.setSelectable(false);
                        rows.add(row);
                    });
        }

        if (patient.getOrganizationName() != null) {
            rows.add(new ListViewHeaderData(getString(R.string.S_Organization)));
            ListViewRowData row = new ListViewRowData(patient.getOrganizationName());
            row.setTag(ROW_TAG_ORGANIZATION);
            row.setSelectable(false);
            rows.add(row);
        }

        return rows;
    }

    public interface IConfirmPatientListener {
        void onPatientConfirmed(Patient user);
    }
}
