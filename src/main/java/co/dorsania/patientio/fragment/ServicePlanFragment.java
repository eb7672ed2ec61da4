/*
 * Shows a patient's service plan, built from a fetched patient profile, in a list that switches
 * between loading, data, empty and error views. onCreate reads the sponsor, patient and profile
 * definition ids from the arguments, and createAdapter builds the adapter that later receives the
 * profile. Each resume or pull-to-refresh resubscribes. It resumes a request already held by
 * Core.locker under a key made from the three ids, or else registers a new fetch there.
 * Subscriptions are dropped on every pause, but the locker entry is cancelled only when the
 * activity finishes, so a recreated fragment can reattach to the same request.
 */
package co.dorsania.patientio.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.ServicePlanAdapter;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.PatientProfile;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.SubscriptionUtils;

import java.util.ArrayList;
import java.util.Arrays;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ServicePlanFragment extends RecyclerViewStatesFragment {

    private static final String STATE_PATIENT_PROFILE = "STATE_PATIENT_PROFILE";

    private String mPatientId;
    private String mSponsorId;
    private String mPatientProfileDefinitionId;

    private ServicePlanAdapter mAdapter;

    private Subscription mServicePlanSub;
    private Subscription mSubsError;


    public static ServicePlanFragment newInstance(final String sponsorId, final String patientId, final String patientProfileDefinitionId) {
        ServicePlanFragment fragment = new ServicePlanFragment();

        Bundle args = new Bundle();
        // Each ArgUtils add returns the bundle for the next call, so the sponsor, patient and
        // definition ids are added in that order.
        args = ArgUtils.addPatientProfileDefinitionId(
                ArgUtils.addPatientId(
                        ArgUtils.addSponsorId(args, sponsorId),
                        patientId),
                patientProfileDefinitionId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Absent arguments become null fields here instead of failing.
        mPatientId = ArgUtils.getPatientId(getArguments()).orNull();
        mSponsorId = ArgUtils.getSponsorId(getArguments()).orNull();
        mPatientProfileDefinitionId = ArgUtils.getPatientProfileDefinitionId(getArguments()).orNull();
    }

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        // The adapter is kept in a field so that onCreateView, the profile subscriber and
        // onSaveInstanceState can all reach it.
        mAdapter = new ServicePlanAdapter(new ContextThemeWrapper(getActivity(), R.style.AppTheme), mPatientId);

        return mAdapter;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstance) {
        View v = super.onCreateView(inflater, container, savedInstance);

        if (savedInstance != null) {
            // The saved profile is applied only if an adapter already exists; otherwise it is
            // ignored.
            if (savedInstance.containsKey(STATE_PATIENT_PROFILE) && mAdapter != null) {
                mAdapter.setPatientProfile((PatientProfile) savedInstance.getParcelable(STATE_PATIENT_PROFILE));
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
        // This restarts the profile stream; the two refreshData calls that follow reload user and
        // branding data separately.
        subscribeToDataStreams();
        Core.data().getUser(mPatientId).refreshData(false);
        Core.data().getUserBranding(mPatientId).refreshData(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        subscribeToDataStreams();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping both subscriptions stops callbacks from touching views while paused, and
        // onResume subscribes again.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mServicePlanSub, mSubsError));

        if (getActivity() != null) {
            // The locker entry is cancelled only when the activity is finishing, so a pause for
            // recreation leaves the request in place for subscribeToDataStreams to resume.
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

        if (mAdapter != null && mAdapter.getPatientProfile() != null) {
            outState.putParcelable(STATE_PATIENT_PROFILE, mAdapter.getPatientProfile());
        }
    }

    private String getLockerKey() {
        // Plain concatenation, so sponsor "s1", patient "p2" and definition "d3" give the key
        // "s1p2d3".
        return mSponsorId + mPatientId + mPatientProfileDefinitionId;
    }

    private void subscribeToDataStreams() {
        // Unsubscribing first keeps onResume and onActionRefresh from leaving two subscribers on
        // the same stream.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mServicePlanSub, mSubsError));
        showLoading(getString(R.string.S_Loading_Template, getString(R.string.S_Service_Profile)));

        ArrayList<Observable<Throwable>> errorObservables = new ArrayList<>();

        final String key = getLockerKey();
        Observable<PatientProfile> patientProfileObservable;
        // If the locker already holds a request for this key, it is resumed rather than starting a
        // second fetch.
        if (Core.locker().hasKey(key)) {
            patientProfileObservable = Core.locker().resume(key);
        } else {
            patientProfileObservable = Core.locker().observe(key,
                    Core.session().fetchPatientProfile(mSponsorId, mPatientId));
        }

        // Results are observed on the main thread because the subscriber updates the adapter and
        // the state views.
        mServicePlanSub = patientProfileObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(patientProfile -> {
            mAdapter.setPatientProfile(patientProfile);

            // After the profile is set, the adapter's item count decides between the data view and
            // the empty view.
            if (mAdapter.getItemCount() > 0) {
                showData();
            } else {
                showEmpty();
            }
        }, genErrorAction());

        mSubsError = Observable.merge(errorObservables).observeOn(AndroidSchedulers.mainThread()).subscribe(genErrorAction(), genErrorAction());
    }

    private Action1<Throwable> genErrorAction() {
        // Each failure is mapped through ServerUtils to a service error, and its localized message
        // is shown under the generic error title.
        return throwable -> {
            showError(getString(R.string.S_Error_Bang), ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage());
        };
    }
}
