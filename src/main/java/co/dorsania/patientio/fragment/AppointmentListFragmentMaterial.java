/*
 * Lists a patient's appointments in a recycler view, using the pull-to-refresh, loading, empty and
 * error states that the parent fragment provides. While the fragment is resumed, it subscribes to
 * the patient's user data stream and error stream. Each user update replaces the adapter's
 * appointments and switches between the data state and the empty state. A floating action button
 * opens the add/edit activity for a new appointment.
 */
package co.dorsania.patientio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.AppointmentAddEditActivity;
import co.dorsania.patientio.adapters.AppointmentAdapter;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.SubscriptionUtils;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AppointmentListFragmentMaterial extends RecyclerViewStatesFragment {

    private String mPatientId;
    private AppointmentAdapter mAppointmentAdapter;
    /**
     * These two subscriptions exist only between onResume and onPause, and onPause unsubscribes
     * both.
     */
    private Subscription mSubUser;
    private Subscription mSubError;
    private FloatingActionButton mFab;

    /** Use this factory method to create a new instance of this fragment **/
    public static AppointmentListFragmentMaterial newInstance(String patientId) {
        AppointmentListFragmentMaterial fragment = new AppointmentListFragmentMaterial();
        // Supply all parameters through this fragment's arguments
        Bundle args = new Bundle();
        args = ArgUtils.addPatientId(args, patientId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient id is required; newInstance always stores it, and it is read with get rather
        // than falling back to null.
        mPatientId = ArgUtils.getPatientId(getArguments()).get();

        // Loading
        showLoading(getString(R.string.S_Loading_Template, getString(R.string.S_Appointments)));

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
        // The parent builds the view, so the fab is looked up in that layout afterwards.
        View view = super.onCreateView(inflater, parent, savedInstanceState);

        mFab = (FloatingActionButton) view.findViewById(R.id.fab);
        bindFab();

        return view;
    }

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        mAppointmentAdapter = new AppointmentAdapter(getActivity(), mPatientId);
        return mAppointmentAdapter;
    }

    @Override
    public boolean allowPullToRefresh() {
        return true;
    }

    @Override
    public void onActionRefresh() {
        // Asks both the user data and the branding data to reload; new appointments then arrive
        // through the user value stream.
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
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubUser, mSubError));
    }

    @Override
    protected EmptyViewManager createEmptyViewManager() {
        return new DefaultEmptyView(getString(R.string.S_No_Appointments));
    }

    private void bindFab(){
        mFab.setOnClickListener(v -> {
            Intent intent = AppointmentAddEditActivity.generateIntent(getActivity(), mPatientId, null, null);
            startActivity(intent);
        });
        mFab.setVisibility(View.VISIBLE);
        // Tints the fab with the SECONDARY colour of the last branding seen, which must already be
        // stored in settings.
        mFab.setColorNormal(Core.settings().getLastSeenBranding().get().getColor("SECONDARY"));
        mFab.setIcon(R.drawable.ic_action_add);
        mFab.setSize(FloatingActionButton.SIZE_NORMAL);
        mFab.setTitle(getString(R.string.S_New_Appointment));
    }

    private void subscribeToDataStreams() {
        final ArrayList<Observable<Throwable>> errorObs = new ArrayList<>();
        mSubUser = Core.data().getUser(mPatientId).valueStream().observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                            // Updates that arrive while the fragment is not resumed are ignored,
                            // so the list and states stay as they were.
                            if (isResumed()) {
                                mAppointmentAdapter.setAppointments(user.getAppointments());
                                if (mAppointmentAdapter.getItemCount() > 0)
                                    showData();
                                else
                                    showEmpty();
                            }
                        },
                        genErrorAction());
        // The user's errors come from a separate stream, collected in a list and merged so that
        // more streams can join it.
        errorObs.add(Core.data().getUser(mPatientId).errorStream());

        // Errors emitted by the stream and a failure of the merged stream itself both lead to the
        // same error state.
        mSubError = Observable.merge(errorObs).observeOn(AndroidSchedulers.mainThread()).subscribe(genErrorAction(), genErrorAction());
    }

    private Action1<Throwable> genErrorAction() {
        // The error state uses a fixed title and the localized message of the service error
        // derived from the throwable.
        return throwable -> showError(getString(R.string.S_Error_Bang), ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage());
    }
}
