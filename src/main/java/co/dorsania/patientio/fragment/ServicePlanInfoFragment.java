/*
 * Shows the details of a patient profile definition instance that arrives ready-made in the
 * fragment arguments, so nothing is fetched for the list itself. createAdapter fills the adapter
 * straight from that instance and picks the data or empty view at once. A saved instance, if
 * present, replaces it in onCreateView. Pull-to-refresh reloads only the patient's branding. When
 * the activity finishes, a locker entry keyed by the patient id and the instance is cancelled.
 */
package co.dorsania.patientio.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.ServicePlanInfoAdapter;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.PatientProfileDefinitionInstance;
import co.dorsania.patientio.util.ArgUtils;

public class ServicePlanInfoFragment extends RecyclerViewStatesFragment {

    private static final String STATE_PATIENT_PROFILE_DEFINITION_INSTANCE = "STATE_PATIENT_PROFILE_DEFINITION_INSTANCE";

    private String mPatientId;
    private PatientProfileDefinitionInstance mPatientProfileDefinitionInstance;

    private ServicePlanInfoAdapter mAdapter;


    public static ServicePlanInfoFragment newInstance(final String patientId, final PatientProfileDefinitionInstance patientProfileDefinitionInstance) {
        ServicePlanInfoFragment fragment = new ServicePlanInfoFragment();

        Bundle args = new Bundle();
        // The patient id is added first and the instance second, each helper returning the bundle
        // it was given.
        args = ArgUtils.addPatientProfileDefinitionInstance(
                ArgUtils.addPatientId(args, patientId),
                        patientProfileDefinitionInstance);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPatientId = ArgUtils.getPatientId(getArguments()).orNull();
        // If the argument is absent, the field stays null and the adapter is given null.
        mPatientProfileDefinitionInstance = ArgUtils.getPatientProfileDefinitionInstance(getArguments()).orNull();
    }

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        mAdapter = new ServicePlanInfoAdapter(new ContextThemeWrapper(getActivity(), R.style.AppTheme), mPatientId);
        // The data is already in hand, so the adapter is filled here and no loading state is
        // shown.
        mAdapter.setPatientProfileDefinitionInstance(mPatientProfileDefinitionInstance);

        // The view state is chosen only here; a later restore in onCreateView changes the
        // adapter's instance without switching views.
        if (mAdapter.getItemCount() > 0) {
            showData();
        } else {
            showEmpty();
        }

        return mAdapter;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstance) {
        View v = super.onCreateView(inflater, container, savedInstance);

        if (savedInstance != null) {
            if (savedInstance.containsKey(STATE_PATIENT_PROFILE_DEFINITION_INSTANCE) && mAdapter != null) {
                // The restored instance replaces the one taken from the arguments, but only once
                // the adapter exists.
                mAdapter.setPatientProfileDefinitionInstance(savedInstance.getParcelable(STATE_PATIENT_PROFILE_DEFINITION_INSTANCE));
            }
        }

        return v;
    }

    @Override
    public boolean allowPullToRefresh() {
        return true;
    }

    @Override
    public void onActionRefresh() {
        // Only branding is reloaded; the displayed instance comes from the arguments and is never
        // fetched again here.
        Core.data().getUserBranding(mPatientId).refreshData(false);
    }


    @Override
    public void onPause() {
        super.onPause();

        if (getActivity() != null) {
            // The entry is cancelled only when the activity is finishing, not on an ordinary
            // pause.
            if (getActivity().isFinishing() && Core.locker().hasKey(getLockerKey())) {
                Core.locker().cancel(getLockerKey());
            }
        }
    }

    @Override
    protected EmptyViewManager createEmptyViewManager() {
        return new DefaultEmptyView(getString(R.string.S_None));
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mAdapter != null && mAdapter.getPatientProfileDefinitionInstance() != null) {
            outState.putParcelable(STATE_PATIENT_PROFILE_DEFINITION_INSTANCE,
                    mAdapter.getPatientProfileDefinitionInstance());
        }
    }

    private String getLockerKey() {
        // The instance is joined through its string form, so two keys match only when the patient
        // id and that string both match.
        return mPatientId + mPatientProfileDefinitionInstance;
    }
}
