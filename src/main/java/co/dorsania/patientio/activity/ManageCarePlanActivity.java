/*
 * Hosts a multi-step flow for managing a patient's care plan: a plan list, a task library, a
 * scheduling form and a create step, swapped one at a time into a single container through
 * fragment transactions, most of them on the back stack. mCurrentPosition records the current step
 * and drives back navigation and the action bar title; it is saved with the chosen task and
 * schedule and restored on recreation. On create, a subscription finds the care plan whose name
 * matches the patient care plan string, or creates it when the patient is the logged-in user, and
 * its id is then used by the create and delete calls. Editing a schedule deletes it and resubmits
 * it as new. Creating or deleting refreshes the care plans, then updates the patient schedule,
 * then pops back to the plan list, deferring that pop to onResume if state has already been saved.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.androidrxtools.ObservableLocker;
import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.CreateTaskScheduleDownloadFragment;
import co.dorsania.patientio.fragment.ErrorDialogFragment;
import co.dorsania.patientio.fragment.FormFragment;
import co.dorsania.patientio.fragment.managecareplan.ManageCarePlanFragment;
import co.dorsania.patientio.fragment.managecareplan.ManageCarePlanScheduleTaskFragment;
import co.dorsania.patientio.fragment.managecareplan.ManageCarePlanSelectTaskFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.CarePlan;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.model.TaskSchedule;
import co.dorsania.patientio.sdk.server.model.TaskScheduleBindingModel;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.server.ServiceError;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.SubscriptionUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ManageCarePlanActivity extends BaseActivity implements ManageCarePlanFragment.IOnTaskScheduleSelectedListener,
        ManageCarePlanFragment.IOnAddTaskScheduleClickedListener,
        ManageCarePlanSelectTaskFragment.IOnTaskSelectedListener,
        ManageCarePlanScheduleTaskFragment.IOnTaskScheduleDeletedListener,
        CreateTaskScheduleDownloadFragment.ITaskScheduleCreatedListener {

    /**
     * Bundle keys under which onSaveInstanceState stores the step, the selected schedule and the
     * task, and from which onCreate reads them back.
     */
    private static final String STATE_TAG_CURRENT_POSITION = "STATE_TAG_CURRENT_POSITION";
    private static final String STATE_TAG_TASK_SCHEDULE = "STATE_TAG_TASK_SCHEDULE";
    private static final String STATE_TAG_TASK = "STATE_TAG_TASK";
    /**
     * Fragment manager tags. onCreate looks fragments up by these so that restored instances are
     * reused instead of duplicated, and the schedule tag also names the back stack entry that
     * returnToPlanList pops to.
     */
    private static final String FRAGMENT_TAG_MANAGE_PLAN = "FRAGMENT_TAG_MANAGE_PLAN";
    private static final String FRAGMENT_TAG_SELECT_TASK = "FRAGMENT_TAG_SELECT_TASK";
    private static final String FRAGMENT_TAG_SCHEDULE_TASK = "FRAGMENT_TAG_SCHEDULE_TASK";
    private static final String FRAGMENT_TAG_CREATE_TASK_SCHEDULE = "FRAGMENT_TAG_CREATE_TASK_SCHEDULE";
    private static final String FRAGMENT_TAG_DIALOG_ERROR = "FRAGMENT_TAG_DIALOG_ERROR";
    /**
     * Key checked on the shared locker in onBackPressed; while the locker holds it, back is
     * ignored on the create step.
     */
    private static final String KEY_DOWNLOAD = "KEY_DOWNLOAD";

    @Bind(R.id.frag_container) ViewGroup mFragC;
    @Bind(R.id.loading_container) ViewGroup mLoadingC;

    /**
     * Step currently shown in the container; it starts on the plan list and is overwritten from
     * the saved state on recreation.
     */
    private Position mCurrentPosition = Position.MANAGE_PLAN;
    private String mPatientId;
    /**
     * Id of the care plan whose name matches the patient care plan string. It is set by the care
     * plan subscription or after creating a plan, stays null until one of those produces a value,
     * and is passed to the create and delete calls.
     */
    private String mPatientCarePlanId;
    private ManageCarePlanFragment mManageCarePlanFragment;
    private ManageCarePlanScheduleTaskFragment mManageCarePlanScheduleTaskFragment;
    private ManageCarePlanSelectTaskFragment mManageCarePlanSelectTaskFragment;
    /**
     * Schedule being edited, or null when a new schedule is being made for mTask. Whether it is
     * null decides if a submit updates or creates, and how many back stack entries
     * returnToPlanList pops.
     */
    private TaskSchedule mTaskSchedule;
    /**
     * Task chosen from the library, or the schedule's assigned task when the patient may edit it;
     * otherwise null.
     */
    private Task mTask;

    private Subscription mSubPatientCarePlan;
    private Subscription mCreateCarePlanSubscription;
    private Subscription mDeleteTaskScheduleSubscription;
    private Subscription mUpdatePatientScheduleSubscription;
    private Subscription mSubError;
    /**
     * True from onSaveInstanceState until the next onResume, the window in which popping the back
     * stack would throw.
     */
    private boolean mStateSaved;
    /**
     * Set when the schedule update finishes while state is saved, so that onResume performs the
     * return to the plan list instead.
     */
    private boolean mPendingReturnToPlanList;

    /**
     * Static, so every instance of this activity shares the same locker, including one recreated
     * after a configuration change.
     */
    private static ObservableLocker sLocker = new ObservableLocker();

    /**
     * Builds the intent that opens this screen for one patient, storing the id where onCreate
     * reads it back with ArgUtils.getPatientId.
     */
    public static Intent generateIntent (Context fromContext, String patientId) {
        Intent intent = new Intent(fromContext, ManageCarePlanActivity.class);
        ArgUtils.addPatientId(intent, patientId);
        return intent;
    }

    //region Enums

    private enum Position {
        /**
         * Steps in the order the flow moves forward: plan list, task library, schedule form, then
         * the create step.
         */
        MANAGE_PLAN,
        SELECT_TASK,
        SCHEDULE_TASK,
        CREATE_TASK
    }

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_care_plan);
        ButterKnife.bind(this);

        if(savedInstanceState != null) {
            // The position is saved by name, so valueOf maps it back. mTaskSchedule and mTask are
            // restored before the fragments below are configured with them.
            mCurrentPosition = Position.valueOf(savedInstanceState.getString(STATE_TAG_CURRENT_POSITION));
            mTaskSchedule = savedInstanceState.getParcelable(STATE_TAG_TASK_SCHEDULE);
            mTask = savedInstanceState.getParcelable(STATE_TAG_TASK);
        }

        if(getIntent() != null) {
            // If the intent carries no patient id, mPatientId stays null and is passed on as null
            // to the fragments and the data calls.
            mPatientId = ArgUtils.getPatientId(getIntent()).orNull();
        }

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(getResources().getString(R.string.S_Manage_Plan));
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        // Reuse any fragment the fragment manager restored under its tag; a new instance is made
        // only when none exists.
        mManageCarePlanFragment = (ManageCarePlanFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MANAGE_PLAN);
        if (mManageCarePlanFragment == null) {
            mManageCarePlanFragment = ManageCarePlanFragment.newInstance(mPatientId);
        }

        mManageCarePlanScheduleTaskFragment = (ManageCarePlanScheduleTaskFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SCHEDULE_TASK);
        if (mManageCarePlanScheduleTaskFragment == null) {
            mManageCarePlanScheduleTaskFragment = new ManageCarePlanScheduleTaskFragment();
        }
        // These setters run on both new and restored instances, so the restored schedule and task
        // reach the form either way.
        mManageCarePlanScheduleTaskFragment.setPatientId(mPatientId);
        mManageCarePlanScheduleTaskFragment.setTaskSchedule(mTaskSchedule);
        mManageCarePlanScheduleTaskFragment.setTask(mTask);
        // The form listener is set on every create, so that submits reach the current activity
        // instance.
        mManageCarePlanScheduleTaskFragment.setFormListener(new FormFragment.FormFragmentListener() {

            @Override
            public boolean shouldSubmitForm(FormFragment formFragment) {
                return true;
            }

            @Override
            public void onFormSubmit(FormFragment formFragment) {
                // An existing schedule is edited by deleting it and then recreating it from the
                // form's values; with no schedule, the form's binding model is submitted as a new
                // one.
                if (mTaskSchedule != null) {
                    subscribeToUpdateTaskScheduleSubscription(mManageCarePlanScheduleTaskFragment.getTaskSchedule());
                } else {
                    onSubmitNewTaskSchedule(mManageCarePlanScheduleTaskFragment.getTaskScheduleBindingModel());
                }
            }
        });

        mManageCarePlanSelectTaskFragment = (ManageCarePlanSelectTaskFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SELECT_TASK);
        if (mManageCarePlanSelectTaskFragment == null) {
            mManageCarePlanSelectTaskFragment = ManageCarePlanSelectTaskFragment.newInstance(mPatientId);
        }

        // Care plans start loading before the step is shown, so mPatientCarePlanId can be filled
        // before a submit needs it.
        subscribeToPatientCarePlanSubscription();
        displayCurrentFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back stack pops are allowed again from this point, so a return to the plan list that was
        // deferred while state was saved runs now.
        mStateSaved = false;
        if (mPendingReturnToPlanList) {
            mPendingReturnToPlanList = false;
            returnToPlanList();
        }

        updateActionBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every data and network subscription this activity holds, so their callbacks
        // stop reaching the destroyed activity.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubPatientCarePlan, mCreateCarePlanSubscription,
                mDeleteTaskScheduleSubscription, mUpdatePatientScheduleSubscription, mSubError));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here until onResume, returnToPlanList is deferred instead of popping the back
        // stack.
        mStateSaved = true;

        outState.putString(STATE_TAG_CURRENT_POSITION, mCurrentPosition.toString());
        outState.putParcelable(STATE_TAG_TASK_SCHEDULE, mTaskSchedule);
        outState.putParcelable(STATE_TAG_TASK, mTask);
    }

    @Override
    public void onBackPressed() {
        // Back moves one step back through the flow. On the plan list it falls through to the
        // default handling.
        switch (mCurrentPosition) {
            case SELECT_TASK:
                getSupportFragmentManager().popBackStack();
                mCurrentPosition = Position.MANAGE_PLAN;
                updateActionBar();
                break;
            case SCHEDULE_TASK:
                // Back is ignored while the loading container is visible, which is the case while
                // a delete is running.
                if (mLoadingC.getVisibility() != View.VISIBLE) {
                    // A new schedule was reached from the library, so the pop returns to the task
                    // list; an edited schedule was opened from the plan list, so the pop returns
                    // there.
                    if (mTaskSchedule == null) {
                        getSupportFragmentManager().popBackStack();
                        mCurrentPosition = Position.SELECT_TASK;
                    } else {
                        mCurrentPosition = Position.MANAGE_PLAN;
                        getSupportFragmentManager().popBackStack();
                    }
                    updateActionBar();
                }
                break;
            case CREATE_TASK:
                // While the locker holds KEY_DOWNLOAD, back does nothing on this step.
                if (!sLocker.hasKey(KEY_DOWNLOAD)) {
                    getSupportFragmentManager().popBackStack();
                    mCurrentPosition = Position.SCHEDULE_TASK;
                }
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    //endregion

    //region Private Methods

    private void updateActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Sets the title for the current step; it is called after every change of
            // mCurrentPosition that shows a fragment.
            switch (mCurrentPosition) {
                case SELECT_TASK:
                    actionBar.setTitle(getResources().getString(R.string.S_Task_Library));
                    break;
                case SCHEDULE_TASK:
                    // When mTask is null, the title comes from the schedule's assigned task, so on
                    // this step at least one of mTask and mTaskSchedule is expected to be set.
                    if (mTask != null) {
                        actionBar.setTitle(mTask.getName());
                    } else {
                        actionBar.setTitle(mTaskSchedule.getAssignedTask().getName());
                    }
                    break;
                case MANAGE_PLAN:
                    actionBar.setTitle(getResources().getString(R.string.S_Manage_Plan));
                    break;
                default:
                    // Only CREATE_TASK reaches this branch, and it shows the schedule title.
                    actionBar.setTitle(getResources().getString(R.string.S_Schedule));
                    break;
            }
        }
    }

    private void displayCurrentFragment() {
        // Shows the step restored in onCreate. CREATE_TASK can come only from saved state, where
        // the fragment manager restores the added fragment itself, so only the title is set.
        switch (mCurrentPosition) {
            case SELECT_TASK:
                displayManageCarePlanSelectTaskFragment(true);
                break;
            case SCHEDULE_TASK:
                displayScheduleTaskFragment(mTaskSchedule, mTask, true);
                break;
            case MANAGE_PLAN:
                displayManageCarePlanFragment(true);
                break;
            case CREATE_TASK:
                updateActionBar();
                break;
            default:
                displayManageCarePlanFragment(true);
                break;
        }
    }

    /**
     * Shows the plan list unless it is already added. This replace is not put on the back stack,
     * so it stays as the base that the other steps pop back to. Animations apply only to backward
     * moves on Lollipop and later, and both callers pass true, so none are set.
     */
    private void displayManageCarePlanFragment(boolean forward) {
        if (!mManageCarePlanFragment.isAdded()) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !forward) {
                ft.setCustomAnimations(getAnimIn(forward), getAnimOut(forward),
                        getAnimIn(forward), getAnimOut(forward));
            }
            ft.replace(R.id.frag_container, mManageCarePlanFragment, FRAGMENT_TAG_MANAGE_PLAN);
            ft.commit();
        }

        mCurrentPosition = Position.MANAGE_PLAN;
        updateActionBar();
    }

    /**
     * Adds the task library on the back stack, so a back press or pop returns to the plan list.
     */
    private void displayManageCarePlanSelectTaskFragment(boolean forward) {
        if (!mManageCarePlanSelectTaskFragment.isAdded()) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !forward) {
                ft.setCustomAnimations(getAnimIn(forward), getAnimOut(forward),
                        getAnimIn(forward), getAnimOut(forward));
            }
            ft.replace(R.id.frag_container, mManageCarePlanSelectTaskFragment, FRAGMENT_TAG_SELECT_TASK);
            ft.addToBackStack(FRAGMENT_TAG_SELECT_TASK);
            ft.commit();
        }

        mCurrentPosition = Position.SELECT_TASK;
        updateActionBar();
    }

    /**
     * The schedule, task and patient id are handed over only when the form is not added yet. If it
     * is already showing, its contents stay as they are and only the step and the title change.
     */
    private void displayScheduleTaskFragment(TaskSchedule taskSchedule, Task task, boolean forward) {
        if (!mManageCarePlanScheduleTaskFragment.isAdded()) {
            mTaskSchedule = taskSchedule;
            mTask = task;
            mManageCarePlanScheduleTaskFragment.setTaskSchedule(taskSchedule);
            mManageCarePlanScheduleTaskFragment.setTask(task);
            mManageCarePlanScheduleTaskFragment.setPatientId(mPatientId);
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            // Unlike the other two display methods, this one sets animations for both directions
            // on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ft.setCustomAnimations(getAnimIn(forward), getAnimOut(forward),
                        getAnimIn(forward), getAnimOut(forward));
            }
            ft.replace(R.id.frag_container, mManageCarePlanScheduleTaskFragment, FRAGMENT_TAG_SCHEDULE_TASK);
            ft.addToBackStack(FRAGMENT_TAG_SCHEDULE_TASK);
            ft.commit();
        }

        mCurrentPosition = Position.SCHEDULE_TASK;
        updateActionBar();
    }

    /**
     * Replaces the form with a download fragment that creates one schedule in the patient care
     * plan. Any earlier instance under the same tag is removed in the same transaction first, and
     * completion arrives through onTaskScheduleCreated.
     */
    private void onSubmitNewTaskSchedule (TaskScheduleBindingModel taskScheduleBindingModel) {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();

        CreateTaskScheduleDownloadFragment fragment = (CreateTaskScheduleDownloadFragment)
                fm.findFragmentByTag(FRAGMENT_TAG_CREATE_TASK_SCHEDULE);

        if (fragment != null) {
            ft.remove(fragment);
        }

        // The single binding model is wrapped in a one-element ArrayList to fill the list
        // parameter.
        fragment = CreateTaskScheduleDownloadFragment.newInstance(this, "PATIENT", mPatientCarePlanId,
                new ArrayList<>(Collections.singletonList(taskScheduleBindingModel)));
        ft.replace(R.id.frag_container, fragment, FRAGMENT_TAG_CREATE_TASK_SCHEDULE);
        ft.addToBackStack(FRAGMENT_TAG_CREATE_TASK_SCHEDULE);
        ft.commit();

        mCurrentPosition = Position.CREATE_TASK;
        updateActionBar();
    }

    //endregion

    //region ManageCarePlanFragment.IOnTaskScheduleSelectedListener

    @Override
    public void onTaskScheduleSelected(TaskSchedule taskSchedule, boolean isPatientEditable) {
        // Ignored while the form is already the current step.
        if (mCurrentPosition != Position.SCHEDULE_TASK) {
            // When the patient may not edit, the task is passed as null, so updateActionBar titles
            // the form from the schedule's assigned task instead.
            if (isPatientEditable) {
                displayScheduleTaskFragment(taskSchedule, taskSchedule.getAssignedTask(), true);
            } else {
                displayScheduleTaskFragment(taskSchedule, null, true);
            }
        }
    }

    //endregion

    //region ManageCarePlanFragment.IOnAddTaskScheduleClickedListener

    @Override
    public void onAddTaskScheduleSelected() {
        // Ignored while the task library is already the current step.
        if (mCurrentPosition != Position.SELECT_TASK) {
            displayManageCarePlanSelectTaskFragment(true);
        }
    }

    //endregion

    //region ManageCarePlanSelectTaskFragment.IOnTaskSelectedListener

    @Override
    public void onTaskSelected(Task task) {
        // A library pick always starts a new schedule, so the schedule is passed as null.
        if (mCurrentPosition != Position.SCHEDULE_TASK) {
            displayScheduleTaskFragment(null, task, true);
        }
    }

    //endregion

    //region ManageCarePlanScheduleTaskFragment.IOnTaskScheduleDeletedListener

    @Override
    public void onTaskScheduleDeleted(TaskSchedule taskSchedule) {
        // The form stays hidden behind the loading view until the delete chain ends, either in
        // returnToPlanList or in the error action, and both of those restore it.
        mFragC.setVisibility(View.GONE);
        mLoadingC.setVisibility(View.VISIBLE);
        subscribeToDeleteTaskScheduleSubscription(taskSchedule);
    }

    //endregion

    //region CreateTaskScheduleDownloadFragment.ITaskScheduleCreatedListener

    @Override
    public void onTaskScheduleCreated() {
        // Refresh data
        refreshCarePlans();
    }

    //endregion

    //region Subscriptions

    private void subscribeToPatientCarePlanSubscription() {
        // Subscribe to error
        final ArrayList<Observable<Throwable>> errorObservables = new ArrayList<>();
        // Listens to the cached care plan stream for this patient under the primary sponsor. Each
        // emission takes the first plan whose name equals the localized patient care plan string.
        // If none matches and the patient is the logged-in user, a plan is created; otherwise
        // mPatientCarePlanId stays unchanged.
        mSubPatientCarePlan = Core.data().getPatientCarePlans(Core.settings().getLoggedInPrimarySponsor().get(),
                mPatientId).valueStream().observeOn(AndroidSchedulers.mainThread()).subscribe(carePlans -> {
            final List<CarePlan> patientCarePlans = Stream.of(carePlans)
                    .filter(carePlan -> carePlan.getName().equals(getString(R.string.S_Patient_Care_Plan)))
                    .collect(Collectors.toList());
            if (patientCarePlans != null && patientCarePlans.size() > 0) {
                mPatientCarePlanId = patientCarePlans.get(0).getCarePlanId();
            } else  if (Core.data().getLoggedInUserIdValue().get().equals(mPatientId)) {
                subscribeToCreateCarePlanSubscription();
            }
        }, genErrorAction());
        // The same source's error stream is collected into a list and merged into one
        // subscription. Both its values and its failure are shown through the error action.
        errorObservables.add(Core.data().getPatientCarePlans(Core.settings().getLoggedInPrimarySponsor().get(),
                mPatientId).errorStream());
        mSubError = Observable.merge(errorObservables)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genErrorAction(), genErrorAction());
    }

    private void subscribeToCreateCarePlanSubscription() {
        // Creates the patient care plan and takes its id at once, then asks the cached care plan
        // list to refresh so the stream above can pick up the new plan.
        mCreateCarePlanSubscription = Core.data().getSession()
                .createPatientCarePlan(Core.settings().getLoggedInPrimarySponsor().get(), mPatientId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(carePlan -> {
                    mPatientCarePlanId = carePlan.getCarePlanId();
                    Core.data().getPatientCarePlans(Core.settings().getLoggedInPrimarySponsor().get(),
                            mPatientId).refreshData(false);

                }, genErrorAction());
    }

    private void subscribeToDeleteTaskScheduleSubscription(TaskSchedule taskSchedule) {
        // Deletes the schedule from the patient care plan. On success, the refresh chain goes on
        // to the patient schedule update, which ends by returning to the plan list.
        mDeleteTaskScheduleSubscription = Core.session().deleteTaskSchedule(Core.settings().getLoggedInPrimarySponsor().get(),
                mPatientCarePlanId, taskSchedule.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Only a 200 response continues the chain; any other code is reported
                    // through the error action.
                    if (response.code() == 200) {
                        refreshCarePlans();
                    } else {
                        genErrorAction().call(new Exception("Unexpected response code " + response.code()));
                    }
                }, genErrorAction());
    }

    private void subscribeToUpdateTaskScheduleSubscription(TaskSchedule taskSchedule) {
        // First step of an edit: removes the old schedule, and on a 200 submits the form's current
        // values as a new schedule through the create step.
        mDeleteTaskScheduleSubscription = Core.session().deleteTaskSchedule(Core.settings().getLoggedInPrimarySponsor().get(),
                mPatientCarePlanId, taskSchedule.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.code() == 200) {
                        onSubmitNewTaskSchedule(mManageCarePlanScheduleTaskFragment.getTaskScheduleBindingModel());
                    }
                }, genErrorAction());
    }

    private void subscribeToUpdatePatientScheduleSubscription() {
        // Last step of both the create chain and the delete chain. It asks the server to update
        // the patient's schedule and then refreshes the cached schedule. If state has been saved,
        // the back stack pops are left for onResume, because popping at that point would throw.
        mUpdatePatientScheduleSubscription = Core.session().updatePatientSchedule(Core.settings().getLoggedInPrimarySponsor().get(),
                mPatientId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.code() == 200) {
                        Core.data().getSchedule(mPatientId).refreshData(false);

                        if (mStateSaved) {
                            mPendingReturnToPlanList = true;
                        } else {
                            returnToPlanList();
                        }
                    } else {
                        genErrorAction().call(new Exception("Unexpected response code " + response.code()));
                    }
                }, genErrorAction());
    }

    private void returnToPlanList() {
        // Inclusive, so the schedule entry and everything above it, including the create screen,
        // are removed.
        getSupportFragmentManager().popBackStack(FRAGMENT_TAG_SCHEDULE_TASK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // A new schedule has the task library entry beneath the form. With the stack holding
        // select, schedule and create, the inclusive pop leaves select, and this extra pop removes
        // it. An edited schedule was opened straight from the plan list, so it needs no extra pop.
        if (mTaskSchedule == null) {
            getSupportFragmentManager().popBackStack();
        }
        mCurrentPosition = Position.MANAGE_PLAN;
        // Shows the container again in case a delete hid it behind the loading view.
        mFragC.setVisibility(View.VISIBLE);
        mLoadingC.setVisibility(View.GONE);
        updateActionBar();
    }

    /**
     * Shared by create and delete completion: refreshes the cached care plans, then starts the
     * schedule update that ends the flow.
     */
    private void refreshCarePlans() {
        // Refresh data
        Core.data().getPatientCarePlans(Core.settings().getLoggedInPrimarySponsor().get(),
                mPatientId).refreshData(false);
        subscribeToUpdatePatientScheduleSubscription();
    }

    //endregion

    //region Error Action

    private Action1<Throwable> genErrorAction() {
        // Each call returns a new action. It closes any open error dialog, shows a new one with
        // the message of the mapped service error, and brings the container back from the loading
        // view.
        return throwable -> {
            dismissErrorDialog();

            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null && fragmentManager.findFragmentByTag(FRAGMENT_TAG_DIALOG_ERROR) == null) {
                ServiceError error = ServerUtils.serviceErrorForThrowable(throwable);
                ErrorDialogFragment f = ErrorDialogFragment.newInstance(error.getLocalizedMessage());
                // commitAllowingStateLoss means an error arriving after onSaveInstanceState adds
                // the dialog instead of throwing.
                getSupportFragmentManager().beginTransaction().add(f, FRAGMENT_TAG_DIALOG_ERROR).commitAllowingStateLoss();
            }

            mFragC.setVisibility(View.VISIBLE);
            mLoadingC.setVisibility(View.GONE);
        };
    }

    /**
     * Dismisses the dialog found under the error tag, allowing state loss so it also works after
     * state is saved. When no such dialog exists, it does nothing.
     */
    private void dismissErrorDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null && fragmentManager.findFragmentByTag(FRAGMENT_TAG_DIALOG_ERROR) != null) {
            ErrorDialogFragment errorDialogFragment = (ErrorDialogFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_DIALOG_ERROR);
            if (errorDialogFragment != null) {
                errorDialogFragment.dismissAllowingStateLoss();
            }
        }
    }

    //endregion
}
