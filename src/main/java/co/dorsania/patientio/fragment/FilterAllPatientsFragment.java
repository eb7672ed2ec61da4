/*
 * Shows a list of patient filter names for the current sponsor. When a filter row is tapped, or
 * search text is given, it fetches the matching patients and hands them to a listener as list
 * rows. onResume starts the adapter's own data subscription, and its completion callback,
 * onSubscriptionsCompleted, builds the filter rows and applies any filter passed in the launching
 * intent. subscribeToPatients cancels every earlier fetch, then starts the one chosen by mFilter
 * or, when no filter is set, by mFilterText. Each result becomes a list of Patient objects and
 * goes through setPatients, which adds a header and calls the IFilterSelectedListener. onPause
 * cancels all these fetches and the adapter's subscription.
 */
package co.dorsania.patientio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.PatientInviteActivity;
import co.dorsania.patientio.activity.SelectPatientActivity;
import co.dorsania.patientio.adapters.StandardListViewAdapterV2;
import co.dorsania.patientio.adapters.decorations.DividerItemDecoration;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.AlertedPatient;
import co.dorsania.patientio.sdk.model.AppointmentDatePatient;
import co.dorsania.patientio.sdk.model.CreatedDatePatient;
import co.dorsania.patientio.sdk.model.MostRecentTaskResultPatient;
import co.dorsania.patientio.sdk.model.Patient;
import co.dorsania.patientio.sdk.model.PatientInvitation;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.StringUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.widget.ListViewHeaderData;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.ListViewRowData;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class FilterAllPatientsFragment extends RecyclerViewStatesFragment implements
        StandardListViewAdapterV2.IOnSubscriptionsCompletedListener,
        StandardListViewAdapterV2.IRowSelectedListener {

    /**
     * Cache keys under which Core.locker() observes each per-sponsor fetch, one key for each kind
     * of filter.
     */
    private static final String LOCKER_KEY_SPONSOR_RECENT_PATIENTS =
            "LOCKER_KEY_SPONSOR_RECENT_PATIENTS";

    private static final String LOCKER_KEY_SPONSOR_NEW_PATIENTS = "LOCKER_KEY_SPONSOR_NEW_PATIENTS";

    private static final String LOCKER_KEY_SPONSOR_APPOINTMENTS_PATIENTS =
            "LOCKER_KEY_SPONSOR_APPOINTMENTS_PATIENTS";

    private static final String LOCKER_KEY_SPONSOR_ALERTED_PATIENTS =
            "LOCKER_KEY_SPONSOR_ALERTED_PATIENTS";

    private static final String LOCKER_KEY_SPONSOR_INVITED_PATIENTS =
            "LOCKER_KEY_SPONSOR_INVITED_PATIENTS";

    /**
     * Row tags tell tappable filter rows apart from patient rows; onRowSelected acts only on
     * ROW_TAG_FILTER rows.
     */
    private static final int ROW_TAG_FILTER = 0;

    private static final int ROW_TAG_PATIENT = 1;

    private StandardListViewAdapterV2 mAdapter;

    /**
     * Title of the chosen filter, compared with string resources in subscribeToPatients; null
     * means no filter is chosen, and then only a non-empty mFilterText starts a search.
     */
    private String mFilter;

    /**
     * Search text for the name and id lookup, stored by setFilterText.
     */
    private String mFilterText;

    /**
     * Each fetch keeps its subscription so that subscribeToPatients and onPause can cancel it
     * before a new fetch starts or the fragment pauses.
     */
    private Subscription mRecentPatientsSubscription;

    private Subscription mAlertedPatientsSubscription;

    private Subscription mInvitedPatientsSubscription;

    private Subscription mNewPatientsSubscription;

    private Subscription mPatientsWithAppointmentsSubscription;

    private Subscription mFilterPatientsByIdAndNameSubscription;

    /**
     * Filter titles shown as rows, left after the sponsor settings and the user's permissions have
     * removed some.
     */
    private List<String> mPatientFilters;

    /**
     * Receives the built patient rows; setPatients calls it only while the fragment is resumed.
     */
    private IFilterSelectedListener mFilterSelectedListener;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading state stays until onSubscriptionsCompleted switches to data or to the empty
        // view.
        showLoading(getString(R.string.S_Loading));
        setHasOptionsMenu(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstance) {
        View view = super.onCreateView(inflater, container, savedInstance);
        return view;
    }

    @Override protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        mAdapter = new StandardListViewAdapterV2(getActivity());
        getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL));
        // The adapter reports here when its data subscription completes, which builds the filter
        // rows, and when a row is tapped.
        mAdapter.setOnSubscriptionsCompletedListener(this);
        mAdapter.setRowListener(this);
        return mAdapter;
    }

    @Override public void onResume() {
        super.onResume();
        // Starts the adapter's data load each time the fragment comes back to the foreground;
        // completion of that load drives onSubscriptionsCompleted.
        mAdapter.subscribeToData();
        hideSoftKeyBoard();
    }

    private void hideSoftKeyBoard() {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while the input method accepts text and a focused view
        // exists to supply a window token.
        if (imm.isAcceptingText()) {
            if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Cancels every patient fetch, so no results are delivered while the fragment is paused.
        SubscriptionUtils.unsubscribeSubscriptions(
                Arrays.asList(mRecentPatientsSubscription, mAlertedPatientsSubscription,
                        mInvitedPatientsSubscription, mNewPatientsSubscription,
                        mPatientsWithAppointmentsSubscription,
                        mFilterPatientsByIdAndNameSubscription));
        mAdapter.unsubscribeFromData();
    }

    @Override
    protected RecyclerViewStatesFragment.EmptyViewManager createEmptyViewManager() {
        // Empty-state view with a blank message.
        return new RecyclerViewStatesFragment.DefaultEmptyView("");
    }

    @Override
    protected boolean allowPullToRefresh() {
        return false;
    }

    @Override
    protected void onActionRefresh() {

    }

    @Override
    public void onRowSelected(ListViewItemData row) {
        // Casts the row to ListViewRowData with an int tag. A filter row's title becomes mFilter
        // and starts its fetch, and the host activity shows loading meanwhile; taps on patient
        // rows are ignored.
        if ((int) ((ListViewRowData) row).getTag() == ROW_TAG_FILTER) {
            ((SelectPatientActivity) getActivity()).showLoading();
            mFilter = ((ListViewRowData) row).getTitle();
            subscribeToPatients();
        }

    }

    private List<ListViewItemData> buildAdapterRows(List<Patient> patients) {

        List<ListViewItemData> rows = new ArrayList<>();
        // A patient is skipped only when the first name is null or empty and the last name is
        // null; a first name of "" with a non-null last name is still kept.
        Stream.of(patients).forEach(patient -> {
            if ((patient.getFirstName() == null || patient.getFirstName().length() <= 0)
                    && patient.getLastName() == null)
                return;
            // The title is the capitalised full name, and the Patient itself is stored as the
            // row's tag data.
            ListViewRowData row = new ListViewRowData(StringUtils.capitalizeFully((patient.getFullName())));
            row.setTag(ROW_TAG_PATIENT);
            row.setTagData(patient);
            // Rows are disabled while the pending invitations filter is active and enabled
            // otherwise, including when mFilter is null.
            row.setEnabled(mFilter != null && mFilter.equals(getString(R.string.S_Pending_Invitations))
                    ? false : true);
            rows.add(row);
        });
        return rows;
    }

    /**
     * Stores the text; when search is true it reruns subscribeToPatients at once, which uses the
     * text only if mFilter is null.
     */
    public void setFilterText(String filter, boolean search) {
        mFilterText = filter;
        if (search == true)
            subscribeToPatients();
    }

    public String getFilter() {
        return mFilter;
    }

    /**
     * Only stores the value; nothing is fetched until subscribeToPatients runs.
     */
    public void setFilter(String filter) {
        mFilter = filter;
    }

    public void setFilterSelectedListener(IFilterSelectedListener filterSelectedListener) {
        mFilterSelectedListener = filterSelectedListener;
    }

    /**
     * Covers the 30 days before today up to today. An empty sponsor id gives an empty observable,
     * so no rows are built and the listener is not called.
     */
    private Observable<List<MostRecentTaskResultPatient>> getRecentPatientsObservable() {
        String sponsorId = mAdapter.getSponsor().getSponsorId();
        LocalDate now = LocalDate.now();
        return (!TextUtils.isEmpty(sponsorId)
                ? Core.locker().observe(LOCKER_KEY_SPONSOR_RECENT_PATIENTS,
                Core.session().fetchRecentActivityPatientsForSponsor(sponsorId,
                        now.minusDays(30), now))
                : Observable.empty());
    }

    /**
     * Same 30-day window ending today as the recent activity fetch, keyed separately in the
     * locker.
     */
    private Observable<List<CreatedDatePatient>> getNewPatientsObservable() {
        String sponsorId = mAdapter.getSponsor().getSponsorId();
        LocalDate now = LocalDate.now();
        return (!TextUtils.isEmpty(sponsorId)
                ? Core.locker().observe(LOCKER_KEY_SPONSOR_NEW_PATIENTS,
                Core.session().fetchNewPatientsForSponsor(sponsorId,
                        now.minusDays(30), now))
                : Observable.empty());
    }

    /**
     * Covers the whole current calendar month, from day 1 to the month's last day from
     * dayOfMonth().withMaximumValue(). For example, any day in a 30-day month gives day 1 to day
     * 30.
     */
    private Observable<List<AppointmentDatePatient>> getPatientsWithAppointmentsObservable() {
        String sponsorId = mAdapter.getSponsor().getSponsorId();
        LocalDate now = LocalDate.now();
        return (!TextUtils.isEmpty(sponsorId)
                ? Core.locker().observe(LOCKER_KEY_SPONSOR_APPOINTMENTS_PATIENTS,
                Core.session().fetchPatientsByAppointmentDate(sponsorId,
                        now.withDayOfMonth(1), now.dayOfMonth().withMaximumValue()))
                : Observable.empty());
    }

    /**
     * Alerted patients are fetched without any date range.
     */
    private Observable<List<AlertedPatient>> getAlertedPatientsObservable() {
        String sponsorId = mAdapter.getSponsor().getSponsorId();
        return (!TextUtils.isEmpty(sponsorId) ? Core.locker().observe(
                LOCKER_KEY_SPONSOR_ALERTED_PATIENTS,
                Core.session().fetchAlertedPatientsForSponsor(sponsorId)) : Observable.empty());
    }

    private Observable<List<PatientInvitation>> getInvitedPatientsObservable() {
        String sponsorId = mAdapter.getSponsor().getSponsorId();
        // The second argument is the string "false", taken from Boolean.FALSE.toString().
        return (!TextUtils.isEmpty(sponsorId) ? Core.locker().observe(
                LOCKER_KEY_SPONSOR_INVITED_PATIENTS,
                Core.session().fetchPatientsInvitationsForSponsor(sponsorId,
                        Boolean.FALSE.toString())) : Observable.empty());
    }

    private void subscribeToPatients() {

        // Earlier fetches are cancelled first, so results from a previous filter cannot arrive
        // later and replace the new filter's rows.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mRecentPatientsSubscription,
                mAlertedPatientsSubscription, mInvitedPatientsSubscription,
                mNewPatientsSubscription, mPatientsWithAppointmentsSubscription,
                mFilterPatientsByIdAndNameSubscription));

        // A set filter takes priority and the search text is then ignored. With no filter and
        // empty text, nothing is fetched and the listener is not called, and the same holds for a
        // title matching none of the five filter strings.
        if (mFilter == null && mFilterText != null && mFilterText.length() != 0) {
            subscribeToFilterPatientsByIdAndName();
        } else if (mFilter == null) {
            return;
        } else if (mFilter.equals(getString(R.string.S_New_Patients))) {
            subscribeToNewPatients(getNewPatientsObservable());
        } else if (mFilter.equals(getString(R.string.S_Alerts))) {
            subscribeToAlertedPatients(getAlertedPatientsObservable());
        } else if (mFilter.equals(getString(R.string.S_Appointments))) {
            subscribeToPatientsWithAppointments(getPatientsWithAppointmentsObservable());
        } else if (mFilter.equals(getString(R.string.S_Pending_Invitations))) {
            subscribeToInvitedPatients(getInvitedPatientsObservable());
        } else if (mFilter.equals(getString(R.string.S_Recent_Activity))) {
            subscribeToRecentPatients(getRecentPatientsObservable());
        }
    }

    private void subscribeToRecentPatients(Observable<List<MostRecentTaskResultPatient>> observable) {
        // The fetch runs on the IO scheduler and results come back on the main thread, because
        // setPatients touches the UI and the listener.
        mRecentPatientsSubscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mostRecentTaskResultPatients -> {
                    List<Patient> patients = new ArrayList<>();
                    // Each item is cast to Patient so that every filter shares the setPatients
                    // path.
                    Stream.of(mostRecentTaskResultPatients)
                            .forEach(mostRecentTaskResultPatient -> patients.add((Patient) mostRecentTaskResultPatient));
                    setPatients(patients);
                }, genErrorAction());
    }

    private void subscribeToNewPatients(Observable<List<CreatedDatePatient>> observable) {
        mNewPatientsSubscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createdDatePatients -> {
                    List<Patient> patients = new ArrayList<>();
                    Stream.of(createdDatePatients).forEach(
                            createdDatePatient -> patients.add((Patient) createdDatePatient));
                    setPatients(patients);
                }, genErrorAction());
    }

    private void subscribeToPatientsWithAppointments(
            Observable<List<AppointmentDatePatient>> observable) {
        mPatientsWithAppointmentsSubscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appointmentDatePatients -> {
                    List<Patient> patients = new ArrayList<>();
                    Stream.of(appointmentDatePatients).forEach(
                            appointmentDatePatient -> patients.add((Patient) appointmentDatePatient));
                    setPatients(patients);
                }, genErrorAction());
    }

    private void subscribeToAlertedPatients(Observable<List<AlertedPatient>> observable) {
        mAlertedPatientsSubscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(alertedPatients -> {
                    List<Patient> patients = new ArrayList<>();
                    Stream.of(alertedPatients).forEach(
                            alertedPatient -> patients.add((Patient) alertedPatient));
                    setPatients(patients);
                }, genErrorAction());
    }

    private void subscribeToInvitedPatients(Observable<List<PatientInvitation>> observable) {
        mInvitedPatientsSubscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(patientInvitations -> {
                    List<Patient> patients = new ArrayList<>();
                    Stream.of(patientInvitations).forEach(
                            patientInvitation -> patients.add(patientInvitation.createPatient()));
                    setPatients(patients);
                }, genErrorAction());
    }

    private void subscribeToFilterPatientsByIdAndName() {

        String sponsorId = mAdapter.getSponsor().getSponsorId();


        if (!TextUtils.isEmpty(sponsorId)) {

            SubscriptionUtils.unsubscribeSubscriptions(
                    Collections.singletonList(mFilterPatientsByIdAndNameSubscription));
            // combineLatest emits once both the name and the id queries have emitted, then again
            // on each later emission of either, joining name matches with id matches. A patient
            // found by both queries appears twice.
            mFilterPatientsByIdAndNameSubscription = Observable.combineLatest(
                    Core.session().fetchPatientsByNameForSponsor(sponsorId, mFilterText),
                    Core.session().fetchSponsorPatientWithSponsorPatientId(sponsorId, mFilterText),
                    (patientsFilteredByName, patientsFilteredById) -> {
                        // addAll changes the name-result list in place, and that list is returned
                        // as the combined result.
                        patientsFilteredByName.addAll(patientsFilteredById);
                        return patientsFilteredByName;
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(patients -> {
                // Deactivated patients are removed before rows are built.
                setPatients(Stream.of(patients)
                        .filter(patient -> patient.getIsDeactivated() == false)
                        .collect(Collectors.toList()));
            }, genErrorAction());

        }

    }

    @Override public void onSubscriptionsCompleted() {
        // Acts only while resumed; if the adapter completes while paused, no filter rows are
        // built.
        if (isResumed()) {
            mFilter = null;

            // A filter from the launching intent is applied once. It is read, cleared by writing
            // null back into the intent so a later completion does not apply it again, then
            // fetched at once.
            if (ArgUtils.getPatientsFilter(getActivity().getIntent()).isPresent()) {
                mFilter = ArgUtils.getPatientsFilter(getActivity().getIntent()).get();
                ArgUtils.addPatientsFilter(getActivity().getIntent(), null);
                subscribeToPatients();
            }

            List<ListViewItemData> rows = new ArrayList<>();
            // Copied into an ArrayList because the list from Arrays.asList does not support
            // remove.
            List<String> patientFilters = new ArrayList<>(
                    Arrays.asList(getResources().getStringArray(R.array.patient_filters)));
            // The appointments filter is hidden when the sponsor settings disable the appointments
            // UI.
            if (mAdapter.getSponsor().getSponsorSettings().getDisableAppointmentsUI()) {
                patientFilters.remove(getString(R.string.S_Appointments));
            }
            // Pending invitations are hidden only for a known user without permission; a null user
            // keeps that filter.
            if (mAdapter.getLoggedInUser() != null && !mAdapter.getLoggedInUser()
                    .canViewPendingInvitations()) {
                patientFilters.remove(getString(R.string.S_Pending_Invitations));
            }

            mPatientFilters = patientFilters;
            Stream.of(mPatientFilters).forEach(filter -> {
                ListViewRowData row = new ListViewRowData(filter);
                row.setTag(ROW_TAG_FILTER);
                row.setTagData(filter);
                rows.add(row);
            });

            // When the adapter's sponsor id, or the sponsor id saved in settings, equals the
            // sponsor id in that string resource, all filter rows are dropped and the empty view
            // is shown.
            if (mAdapter.getSponsor().getSponsorId().equals(getString(R.string.S_Arcadia_Sponsor))
                    || (Core.settings().getSponsorId().isPresent() && Core.settings()
                    .getSponsorId()
                    .get()
                    .equals(getString(R.string.S_Arcadia_Sponsor)))) {
                rows.clear();
            }

            mAdapter.setRows(rows);

            // The adapter's item count after setRows decides between the data view and the empty
            // view.
            if (mAdapter.getItemCount() > 0) {
                showData();
            } else {
                showEmpty();
            }

            // The invite button is bound only for users allowed to invite new patients, and it
            // launches PatientInviteActivity.
            if (mAdapter.getLoggedInUser() != null && mAdapter.getLoggedInUser().canInviteNewPatients()) {
                bindFab(getString(R.string.S_Invite_Patient), R.drawable.ic_action_add,
                        new Intent(getActivity(), PatientInviteActivity.class));
            }
        }
    }

    private void setPatients(List<Patient> patients) {
        // With any rows, the patients header is put at index 0; with none, a single no-patients
        // header is added. The listener therefore always receives at least one row.
        List<ListViewItemData> rows = buildAdapterRows(patients);
        if (rows.size() > 0) {
            rows.add(0, new ListViewHeaderData(getString(R.string.S_Patients)));
        } else {
            rows.add(new ListViewHeaderData(getString(R.string.S_No_Patients)));
        }
        // Results arriving while the fragment is not resumed are discarded, so no rows reach the
        // listener after a pause.
        if (isResumed() && mAdapter != null) {
            mFilterSelectedListener.onFilterSelected(rows);
        }
    }

    /**
     * Errors are logged and an empty result is handed to the listener, so the host is not left
     * waiting for rows.
     */
    private Action1<Throwable> genErrorAction() {
        // The error is logged at debug level with the service's message, then an empty list
        // produces just the no-patients header.
        return throwable -> {
            Timber.d(getString(R.string.S_Error_Bang),
                    ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage());
            setPatients(Collections.emptyList());
        };
    }

    /**
     * Callback for the host, receiving the header and patient rows built for the chosen filter or
     * search.
     */
    public interface IFilterSelectedListener {
        void onFilterSelected(List<ListViewItemData> rows);
    }
}
