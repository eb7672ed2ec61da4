/*
 * Shows one patient's care plans as a sectioned list of task schedules and sends row taps to
 * listeners found among the fragment's parents. When the adapter reports that its own
 * subscriptions are done, the fragment subscribes to the patient's care-plan stream. Each emission
 * is grouped into a "Prescribed Plan" section and, only when a plan with the patient-care-plan
 * name exists, a "My Plan" section. Those sections are turned into header, task and add-task rows.
 * Both care-plan subscriptions and the adapter's data subscription are opened or set up around
 * onResume and released in onPause.
 */
package co.dorsania.patientio.fragment.managecareplan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.StandardListViewAdapterV2;
import co.dorsania.patientio.adapters.decorations.DividerItemDecoration;
import co.dorsania.patientio.fragment.RecyclerViewStatesFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.CarePlan;
import co.dorsania.patientio.sdk.model.TaskSchedule;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.ListenerUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.util.TaskUiUtils;
import co.dorsania.patientio.widget.ListViewHeaderData;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.ListViewRowData;
import co.dorsania.patientio.widget.ListViewRowTaskSchedule;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

public class ManageCarePlanFragment extends RecyclerViewStatesFragment implements StandardListViewAdapterV2.IOnSubscriptionsCompletedListener, StandardListViewAdapterV2.IRowSelectedListener {
    /**
     * Row tags let onRowSelected tell a task-schedule row from the add-task button row; each row
     * built in getAdapterRows gets one of these two values.
     */
    private static final int ROW_TAG_PATIENT_PLAN_TASK = 0;
    private static final int ROW_TAG_ADD_PATIENT_PLAN_TASK = 1;

    /**
     * Built in createAdapter, which runs before onResume and getAdapterRows use it; this fragment
     * is its subscriptions-completed listener and its row listener.
     */
    private StandardListViewAdapterV2 mAdapter;

    private String mPatientId;

    /**
     * Both are set in onSubscriptionsCompleted and unsubscribed together in onPause, so a resume
     * after a pause subscribes again from scratch.
     */
    private Subscription mSubCarePlans;
    private Subscription mSubsError;

    /**
     * Resolved in onAttach and used in onRowSelected without a null check.
     */
    private IOnTaskScheduleSelectedListener mTaskScheduleSelectedListener;
    private IOnAddTaskScheduleClickedListener mAddTaskScheduleSelectedListener;

    public ManageCarePlanFragment() {
        // empty constructor for newInstance
    }

    /**
     * The patient id travels in the arguments Bundle so that onCreate can read it back.
     */
    public static ManageCarePlanFragment newInstance(String patientId) {
        ManageCarePlanFragment fragment = new ManageCarePlanFragment();

        Bundle args = new Bundle();

        args = ArgUtils.addPatientId(args, patientId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get() unwraps the value, so a fragment created without a patient id in its arguments
        // fails here.
        mPatientId = ArgUtils.getPatientId(getArguments()).get();
        showLoading(getString(R.string.S_Loading_Template, getString(R.string.S_Manage_Plan)));
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each listener is looked up separately, so two different parents can handle task
        // selection and adding a task.
        mTaskScheduleSelectedListener = ListenerUtils.findParentListener(IOnTaskScheduleSelectedListener.class, this, true);
        mAddTaskScheduleSelectedListener = ListenerUtils.findParentListener(IOnAddTaskScheduleClickedListener.class, this, true);
    }

    @Override
    protected EmptyViewManager createEmptyViewManager() {
        return new DefaultEmptyView(getString(R.string.S_No_Patient_Care_Plan), R.drawable.no_data_tasks);
    }

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        // Registering this fragment as the completion listener is what later triggers
        // onSubscriptionsCompleted and the care-plan subscription.
        mAdapter = new StandardListViewAdapterV2(getActivity());
        getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mAdapter.setOnSubscriptionsCompletedListener(this);
        mAdapter.setRowListener(this);
        return mAdapter;
    }

    @Override
    public boolean allowPullToRefresh() {
        return true;
    }

    @Override
    public void onActionRefresh() {
        // Only asks the shared care-plan source to refresh; the new list arrives through the
        // valueStream subscription opened in onSubscriptionsCompleted.
        Core.data().getPatientCarePlans(Core.settings().getLoggedInPrimarySponsor().get(), mPatientId).refreshData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.subscribeToData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribes the fragment's two subscriptions before the adapter's, releasing everything
        // that onSubscriptionsCompleted and onResume opened.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubCarePlans, mSubsError));
        mAdapter.unsubscribeFromData();
    }

    /**
     * Map care plans to adapter rows
     *
     * @param taskSchedulesMap section names mapped to their task schedules
     * @return ArrayList<ListViewItemData> - adapter rows
     */

    private ArrayList<ListViewItemData> getAdapterRows(HashMap<String, List<TaskSchedule>> taskSchedulesMap) {
        // Holds the task rows per section name; a section whose schedules all lack an assigned
        // task never gets an entry here.
        HashMap<String, List<ListViewRowTaskSchedule>> sectionRows = new HashMap<>();

        ArrayList<ListViewItemData> rows = new ArrayList<>();

        if (taskSchedulesMap != null) {

            for (String key : taskSchedulesMap.keySet()) {
                // only schedules with an assigned task get a row
                for (TaskSchedule taskSchedule : taskSchedulesMap.get(key)) {
                    if (taskSchedule.getAssignedTask() != null) {
                        if (!sectionRows.containsKey(key)) {
                            sectionRows.put(key, new ArrayList<>());
                        }
                        // A task row is editable only in the My Plan section and only when the
                        // logged-in user is the selected user or may edit the patient care plan.
                        ListViewRowTaskSchedule taskScheduleRow = new ListViewRowTaskSchedule(taskSchedule, key.equals(getActivity().getString(R.string.S_My_Plan)) && (mAdapter.isLoggedInUserSelectedUser() || mAdapter.getLoggedInUser().canEditPatientCarePlan()));
                        taskScheduleRow.setImageIdentifier(TaskUiUtils.getTaskIconResForTask(taskSchedule.getAssignedTask()));
                        taskScheduleRow.setTag(ROW_TAG_PATIENT_PLAN_TASK);

                        sectionRows.get(key).add(taskScheduleRow);
                    }
                }
            }

            for (List<ListViewRowTaskSchedule> taskScheduleRows : sectionRows.values()) {
                // Sorts within each section by lower-cased task name, so "aspirin" comes before
                // "Bandage" even though plain string order would put the capital letter first.
                Collections.<ListViewRowTaskSchedule>sort(taskScheduleRows, (taskScheduleRow, taskScheduleRow2) -> taskScheduleRow.getTaskSchedule().getAssignedTask().getName().toLowerCase().compareTo(taskScheduleRow2.getTaskSchedule().getAssignedTask().getName().toLowerCase()));
            }

            List<String> sortedKeys = new ArrayList<>();
            sortedKeys.addAll(taskSchedulesMap.keySet());

            // Sections appear in natural String order of their display names, so their order
            // depends on the localized strings.
            Collections.sort(sortedKeys);

            for (String key : sortedKeys) {
                rows.add(new ListViewHeaderData(key));
                // A header is added for every section key, even when its section has no task rows,
                // for example when no prescribed schedule has an assigned task.
                if (sectionRows != null && sectionRows.get(key) != null && sectionRows.get(key).size() > 0) {
                    for (ListViewRowTaskSchedule taskScheduleRow : sectionRows.get(key)) {
                        rows.add(taskScheduleRow);
                    }
                }

                // add button row to my plan section
                if (key.equals(getActivity().getString(R.string.S_My_Plan)) && (mAdapter.isLoggedInUserSelectedUser() || mAdapter.getLoggedInUser().canEditPatientCarePlan())) {
                    ListViewRowData addTaskRow = new ListViewRowData(getString(R.string.S_Add_Task));
                    addTaskRow.setImageIdentifier(R.drawable.ico_plus);
                    addTaskRow.setTag(ROW_TAG_ADD_PATIENT_PLAN_TASK);

                    rows.add(addTaskRow);
                }
            }
        }
        return rows;
    }

    @Override
    public void onSubscriptionsCompleted() {
        ArrayList<Observable<Throwable>> errorObservables = new ArrayList<>();

        // For plans "A" (schedules s1 with a task, s2 without) and the patient care plan (s3 with
        // a task), Prescribed Plan holds s1 and s2 and My Plan holds s3. The rows become headers,
        // s1, s3 and possibly the add-task button.
        mSubCarePlans = Core.data().getPatientCarePlans(Core.settings().getLoggedInPrimarySponsor().get(), mPatientId).valueStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    List<CarePlan> carePlans = (List<CarePlan>) value;
                    // Create display map of care plan names mapped to all task schedules in care plan
                    HashMap<String, List<TaskSchedule>> taskSchedulesMap = new HashMap<>();

                    // Add all prescribed care plans to prescribed plan section
                    taskSchedulesMap.put(getString(R.string.S_Prescribed_Plan), getTaskSchedulesForCarePlan(carePlans, getString(R.string.S_Patient_Care_Plan), false));

                    // The my plan section is only shown when a patient care plan exists
                    List<CarePlan> patientCarePlans = Stream.of(carePlans).filter(carePlan -> carePlan.getName().equals(getString(R.string.S_Patient_Care_Plan))).collect(Collectors.toList());
                    if (patientCarePlans != null && patientCarePlans.size() > 0) {
                        taskSchedulesMap.put(getString(R.string.S_My_Plan), getTaskSchedulesForCarePlan(carePlans, getString(R.string.S_Patient_Care_Plan), true));
                    }

                    // Emissions that arrive while the fragment is not resumed are dropped; the
                    // next resume subscribes again and receives fresh values.
                    if (isResumed()) {
                        mAdapter.setRows(getAdapterRows(taskSchedulesMap));
                        // An empty care-plan list shows the empty view even though the Prescribed
                        // Plan header row still makes the adapter non-empty.
                        if (mAdapter.getItemCount() > 0 && carePlans.size() > 0) {
                            showData();
                        } else {
                            showEmpty();
                        }
                    }
                }, genErrorAction());

        errorObservables.add(Core.data().getPatientCarePlans(Core.settings().getLoggedInPrimarySponsor().get(), mPatientId).errorStream());

        // Errors arriving as values on the source's error stream and a failure of that stream
        // itself both go to the same error display.
        mSubsError = Observable.merge(errorObservables)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genErrorAction(), genErrorAction());
    }

    /**
     * Logs the throwable and shows a generic title with a message derived from it, so every
     * failure looks the same to the user.
     */
    private Action1<Throwable> genErrorAction() {
        return throwable -> {
            Timber.e(throwable, "genErrorAction Exception");
            showError(getString(R.string.S_Error_Bang),
                    ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage());
        };
    }

    @Override
    public void onRowSelected(ListViewItemData row) {
        // Header rows carry no tag; only tagged rows reach a listener, and any other tag value is
        // ignored.
        switch (((ListViewRowData) row).getTag()) {
            case ROW_TAG_PATIENT_PLAN_TASK:
                mTaskScheduleSelectedListener.onTaskScheduleSelected(((ListViewRowTaskSchedule) row).getTaskSchedule(), ((ListViewRowTaskSchedule) row).isPatientEditable());
                break;
            case ROW_TAG_ADD_PATIENT_PLAN_TASK:
                mAddTaskScheduleSelectedListener.onAddTaskScheduleSelected();
                break;
            default:
                break;
        }
    }

    private List<TaskSchedule> getTaskSchedulesForCarePlan(List<CarePlan> carePlans, String carePlanName, boolean selectCarePlan) {
        // With selectCarePlan true, only plans with that name and non-null schedules pass; with
        // false, every plan with a different name passes. A null schedule list then adds no
        // entries, so the result is one flat list.
        return Stream.of(carePlans)
                .filter(carePlan -> (carePlan.getSchedules() != null && selectCarePlan && carePlan.getName().equals(carePlanName)) || (!selectCarePlan && !carePlan.getName().equals(carePlanName)))
                .map(carePlan -> carePlan.getSchedules())
                .flatMap(schedules -> schedules == null ? Stream.of(new ArrayList<TaskSchedule>()) : Stream.of(schedules))
                .collect(Collectors.toList());
    }


    /**
     * Receives the chosen schedule together with the editable flag that getAdapterRows worked out
     * for its row.
     */
    public interface IOnTaskScheduleSelectedListener {
        public void onTaskScheduleSelected(TaskSchedule schedule, boolean patientEditable);
    }

    /**
     * Called when the add-task row of the My Plan section is tapped.
     */
    public interface IOnAddTaskScheduleClickedListener {
        public void onAddTaskScheduleSelected();
    }
}
