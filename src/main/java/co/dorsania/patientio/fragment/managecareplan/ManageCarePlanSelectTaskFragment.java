/*
 * Shows a pull-to-refresh list of patient-assignable tasks that are not yet scheduled in the
 * patient's care plan, grouped under one header per first tag. On resume the adapter subscribes to
 * its own data, and its completion callback starts the schedulable-tasks subscription. Each task
 * emission then starts a care plan subscription that removes already-assigned tasks and rebuilds
 * the rows. All four subscriptions live in fields that onPause releases. Errors from value and
 * error streams share one action that logs them and shows the error state, and a tapped row's Task
 * goes to a parent listener found on attach.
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
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.model.TaskSchedule;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.ListenerUtils;
import co.dorsania.patientio.util.StringUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.util.TaskUiUtils;
import co.dorsania.patientio.widget.ListViewHeaderData;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.ListViewRowData;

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

/**
 * Lists the tasks that can still be assigned to a patient's care plan, grouped by tag.
 */
public class ManageCarePlanSelectTaskFragment extends RecyclerViewStatesFragment implements StandardListViewAdapterV2.IOnSubscriptionsCompletedListener, StandardListViewAdapterV2.IRowSelectedListener {

    /**
     * Read from the arguments in onCreate and used as the patient key for every data request
     * below.
     */
    private String mPatientId;
    /**
     * Value subscription to the schedulable tasks; each emission rebuilds the care plan
     * subscriptions.
     */
    private Subscription mSubTasks;
    private Subscription mSubPatientCarePlan;
    /**
     * Error subscription for the care plan data, replaced together with mSubPatientCarePlan.
     */
    private Subscription mSubsError;
    private Subscription mSubTasksError;
    private StandardListViewAdapterV2 mAdapter;
    /**
     * Resolved in onAttach and called directly in onRowSelected.
     */
    private IOnTaskSelectedListener mListener;

    /**
     * The patient id is stored in the arguments bundle rather than a field so that onCreate can
     * read it back whenever the fragment is created.
     */
    public static ManageCarePlanSelectTaskFragment newInstance(String patientId) {
        ManageCarePlanSelectTaskFragment manageCarePlanSelectTaskFragment = new ManageCarePlanSelectTaskFragment();

        Bundle args = new Bundle();
        args = ArgUtils.addPatientId(args, patientId);

        manageCarePlanSelectTaskFragment.setArguments(args);
        return manageCarePlanSelectTaskFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPatientId = ArgUtils.getPatientId(getArguments()).get();
        // The loading state stays until the first care plan emission calls showData or showEmpty.
        showLoading(getString(R.string.S_Loading_Template, getString(R.string.S_Task_Library)));
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is searched for among the fragment's parents; onRowSelected uses it with no
        // null check.
        mListener = ListenerUtils.findParentListener(IOnTaskSelectedListener.class, this, true);
    }

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        mAdapter = new StandardListViewAdapterV2(getActivity());
        getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // The completion callback is what triggers onSubscriptionsCompleted and so the task and
        // care plan subscriptions.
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
        // Refreshed tasks reach the list through the valueStream subscription made in
        // onSubscriptionsCompleted, not through this call.
        Core.data().getPatientSchedulableTasks(Core.settings().getLoggedInPrimarySponsor().get(), mPatientId)
                .refreshData(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume resubscribes the adapter, whose completion again creates the task
        // subscriptions that onPause released.
        mAdapter.subscribeToData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Releases all four subscription fields, including any that were never assigned.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubTasks, mSubPatientCarePlan, mSubsError, mSubTasksError));
        mAdapter.unsubscribeFromData();
    }


    /**
     * Builds a flat row list of header-then-rows sections; for tasks "walk" and "Run" tagged
     * "exercise" plus "Salad" tagged "diet", the sections come out as the diet section with Salad
     * and the exercise section with Run then walk, headers sorted by key.
     */
    private ArrayList<ListViewItemData> getAdapterRows(List<Task> tasks) {

        // Add rows from each section
        ArrayList<ListViewItemData> rowSet = new ArrayList<ListViewItemData>();

        // Setup task section rows
        HashMap<String, List<ListViewItemData>> mSectionRows = new HashMap<String, List<ListViewItemData>>();

        for (Task task : tasks) {

            // Tasks with no tags fall into the localized "Other" section; for tagged tasks only
            // the first tag decides the section.
            String tag = getResources().getString(R.string.S_Other);
            if (task.getTags() != null && task.getTags().size() > 0) {
                tag = StringUtils.capitalizeFully(task.getTags().get(0));
            }

            if (!mSectionRows.containsKey(tag)) {
                mSectionRows.put(tag, new ArrayList<>());
            }

            ListViewRowData taskRow = new ListViewRowData(task.getName());
            taskRow.setImageIdentifier(TaskUiUtils.getTaskIconResForTask(task));
            // The Task is kept on the row so the sort below and onRowSelected can cast it back.
            taskRow.setTagData(task);
            mSectionRows.get(tag).add(taskRow);
        }

        // Sort each section's items
        for (List<ListViewItemData> rows : mSectionRows.values()) {
            // Sorts by lowercased name, so "Run" comes before "walk"; the casts hold because only
            // ListViewRowData rows are put into the sections.
            Collections.sort(rows, (row, row2) -> ((Task) ((ListViewRowData) row).getTagData()).getName().toLowerCase()
                    .compareTo(
                            ((Task) ((ListViewRowData) row2).getTagData()).getName()
                                    .toLowerCase()));
        }

        //For each item in the task sections add the rows
        List<String> sortedKeys = new ArrayList<>();
        sortedKeys.addAll(mSectionRows.keySet());
        // Header keys use natural String order, which is case-sensitive.
        Collections.sort(sortedKeys);

        for (String key : sortedKeys) {
            // Each header is added immediately before the rows of its section.
            rowSet.add(new ListViewHeaderData(key));
            rowSet.addAll(mSectionRows.get(key));
        }

        return rowSet;
    }


    @Override
    protected EmptyViewManager createEmptyViewManager() {
        return new DefaultEmptyView(getString(R.string.S_No_Tasks_To_Assign));
    }

    @Override
    public void onSubscriptionsCompleted() {

        // Combine subscription errors to one
        List<Observable<Throwable>> errorObservables = new ArrayList<Observable<Throwable>>();

        // Every emission of the schedulable tasks, delivered on the main thread, starts a new care
        // plan subscription with that task list.
        mSubTasks = Core.data()
                .getPatientSchedulableTasks(Core.settings()
                        .getLoggedInPrimarySponsor().get(), mPatientId)
                .valueStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tasks -> subscribeToPatientCarePlanSubscription(tasks), genErrorAction());

        // The error stream of the same tasks data source is collected here so it reaches the
        // shared error action.
        errorObservables.add(Core.data().getPatientSchedulableTasks(Core.settings().getLoggedInPrimarySponsor().get(), mPatientId).errorStream());

        // The tasks error subscription is kept apart from the care plan one, and onPause
        // unsubscribes both.
        mSubTasksError = Observable.merge(errorObservables)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genErrorAction(), genErrorAction());
    }

    /**
     * Called once per task emission; the tasks list is captured by the care plan lambda and reused
     * for each care plan emission.
     */
    final void subscribeToPatientCarePlanSubscription(List<Task> tasks) {
        // Combine subscription errors to one
        List<Observable<Throwable>> errorObservables = new ArrayList<Observable<Throwable>>();

        // This subscribes once for each tasks emission, so the previous care plan and error
        // subscriptions are released before being replaced.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubPatientCarePlan, mSubsError));
        mSubPatientCarePlan = Core.data()
                .getPatientCarePlans(Core.settings()
                        .getLoggedInPrimarySponsor().get(), mPatientId)
                .valueStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(carePlans -> {

                            // Plans are matched by comparing their name with a localized string
                            // resource.
                            List<CarePlan> patientCarePlans = Stream.of(carePlans)
                                    .filter(carePlan -> carePlan.getName().equals(getString(R.string.S_Patient_Care_Plan))).collect(Collectors.toList());

                            List<Task> filteredTasks = new ArrayList<>();

                            // Only patient-assignable tasks are candidates, before any care plan
                            // filtering.
                            List<Task> unscheduledAssignableTasks = Stream.of(tasks)
                                    .filter(task -> task.isPatientAssignable())
                                    .collect(Collectors.toList());

                            // Only the first care plan named S_Patient_Care_Plan is used. If the
                            // list holds no plan with that name, or that plan has null schedules,
                            // every patient-assignable task from the value stream is shown.
                            if (!patientCarePlans.isEmpty() && patientCarePlans.get(0).getSchedules() != null) {
                                // Flattens the plan's schedule lists and keeps the ids of
                                // schedules with an assigned task; with candidates A, B and C and
                                // schedules assigning A, taskIds is [A] and only B and C remain.
                                List<String> taskIds = Stream.of(patientCarePlans.get(0).getSchedules())
                                        .flatMap(taskSchedules -> taskSchedules == null ? Stream.of(new ArrayList<TaskSchedule>()) : Stream.of(taskSchedules))
                                        .filter(taskSchedule -> taskSchedule.getAssignedTask() != null)
                                        .map(taskSchedule -> taskSchedule.getAssignedTask().getTaskId())
                                        .collect(Collectors.toList());

                                unscheduledAssignableTasks = Stream.of(unscheduledAssignableTasks)
                                        .filter(task -> !taskIds.contains(task.getTaskId()))
                                        .collect(Collectors.toList());
                            }

                            // Rows and state views are only updated while the fragment is resumed.
                            if (isResumed()) {
                                mAdapter.setRows(getAdapterRows(unscheduledAssignableTasks));

                                // The count includes header rows, so it is zero only when no task
                                // is left.
                                if (mAdapter.getItemCount() > 0) {
                                    showData();
                                } else {
                                    showEmpty();
                                }
                            }
                        }
                        ,
                        genErrorAction());

        // Collects the care plan error stream so it is reported through mSubsError.
        errorObservables.add(Core.data().getPatientCarePlans(Core.settings().getLoggedInPrimarySponsor().get(), mPatientId).errorStream());

        mSubsError = Observable.merge(errorObservables)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genErrorAction(), genErrorAction());
    }


    /**
     * Handles any errors during the subscription process.
     *
     * @return Returns an action to perform when an error occurs.
     */
    private Action1<Throwable> genErrorAction() {
        // Serves both as onError of the value subscriptions and as the handler for items from the
        // error streams.
        return throwable -> {
            Timber.e(throwable, "genErrorAction Exception");
            // The throwable is turned into a service error whose localized message is shown in the
            // error state.
            showError(getString(R.string.S_Error_Bang), ServerUtils
                    .serviceErrorForThrowable(throwable)
                    .getLocalizedMessage());
        };
    }

    @Override
    public void onRowSelected(ListViewItemData row) {
        // The row's tag data is cast back to the Task set in getAdapterRows.
        mListener.onTaskSelected((Task) ((ListViewRowData) row).getTagData());
    }

    /**
     * Implemented by a parent; see onAttach.
     */
    public interface IOnTaskSelectedListener {
        void onTaskSelected(Task task);
    }
}
