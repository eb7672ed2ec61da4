/*
 * Shows one task, or the current step of a survey, as up to three pager tabs (task, note,
 * history), and drives saving and moving between survey steps. onCreate reads the patient, survey,
 * task and schedule day from the intent or from saved state. updateAdapter then rebuilds the pager
 * around the active task, and every move forward or back replaces mActiveBaseTask and calls
 * updateAdapter again. Fragments report back through the listener methods. A saved survey task is
 * committed through Core.apiwriter, and then either the next survey task or the task list is
 * shown. While the activity is resumed, the logged-in user is streamed in, and that user decides
 * whether the task can be completed.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.task.TaskEditDataFragment;
import co.dorsania.patientio.fragment.task.TaskFragmentFactory;
import co.dorsania.patientio.fragment.task.TaskHistoryFragment;
import co.dorsania.patientio.fragment.task.TaskNotesFragment;
import co.dorsania.patientio.fragment.task.TaskSignatureContentFragment;
import co.dorsania.patientio.interfaces.INoteEditListener;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.ScheduleDay;
import co.dorsania.patientio.sdk.model.Survey;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.sdk.utils.TaskUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.widget.MarqueeToolbar;
import co.dorsania.patientio.widget.NonSwipeableViewPager;
import co.dorsania.patientio.widget.SlidingTabLayout;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.joda.time.LocalDateTime;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class TaskDetailsActivity extends BaseActivity implements
        TaskEditDataFragment.ITaskEditListener, TaskSignatureContentFragment.ITaskSignatureContentFragmentListener,
        TaskEditDataFragment.ITaskFlowInformer, INoteEditListener, TaskEditDataFragment.IShowNotesListener {

    /**
     * Tag prefixes that getTaskFragTag and getSignatureFragTag join with the task id; for example,
     * task id "42" gives "FRAGMENT_TAG_TASK_42".
     */
    private static final String FRAGMENT_TAG_TASK = "FRAGMENT_TAG_TASK_";
    private static final String FRAGMENT_TAG_PRETASK = "FRAGMENT_TAG_PRETASK_";
    /**
     * Key under which mFragmentHasBeenAttached is saved and restored.
     */
    private static final String STATE_ADD_TO_BACK_STACK = "STATE_ADD_TO_BACK_STACK";
    /**
     * Locker key for the task update commit. It is cancelled before each new update is observed
     * under it, so the commits share one key.
     */
    private static final String KEY_TASK_UPDATE = "KEY_TASK_UPDATE";
    private static final String STATE_VIDEO_COMPLETED = "STATE_VIDEO_COMPLETED";

    /**
     * The order in which tabs enter the adapter's mTabs fixes their pager positions, and TASK is
     * always at position 0.
     */
    public enum Tabs{
        TASK,
        NOTE,
        HISTORY
    }
    @Bind(R.id.toolbar)
    MarqueeToolbar mToolBar;
    @Bind(R.id.tabs)
    SlidingTabLayout mSlidingTabLayout;
    @Bind(R.id.pager)
    NonSwipeableViewPager mViewPager;
    @Bind(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;
    private TaskFragmentAdapter mTaskFragmentsAdapter;
    private boolean mFragmentHasBeenAttached=false;
    private String mPatientId;
    private Survey mSurvey;
    /**
     * The task now shown. The pager is built from new Task(mActiveBaseTask), and onTaskSaved
     * compares the saved task against this field.
     */
    private Task mActiveBaseTask;
    private ScheduleDay mScheduleDay;
    private boolean mIsVideoCompleted = false;
    /**
     * When true, onTaskSaved never takes the unchanged-task shortcut and always goes through the
     * save path.
     */
    private boolean mIsTaskAlreadyCompleted = false;
    /**
     * The latest commit subscription; cancelDownload unsubscribes it before a new commit is
     * started.
     */
    private Subscription mUpdateTaskSub;
    private Subscription mLoggedInUserSubscription;
    /**
     * Filled from the user stream and null until the first emission; read by isTaskCompletable.
     */
    private User mLoggedInUser;

    /**
     * Maps the selected page position to its tab, then applies that tab's action bar, keyboard,
     * orientation and task sync. The null check covers a page event that arrives before any
     * adapter exists.
     */
    private ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener(){
        @Override
        public void onPageSelected(int position) {
            if(mTaskFragmentsAdapter!=null){
                Tabs tab = mTaskFragmentsAdapter.getTab(position);

                onTabSelected(tab);
            }
        }
    };

    /**
     * Opens a single task and carries the video-completed flag.
     */
    public static Intent generateIntent(Context context, String patientId, Task task, ScheduleDay scheduleDay, boolean isVideoCompleted){
        Intent intent = new Intent(context, TaskDetailsActivity.class);
        ArgUtils.addPatientId(intent, patientId);
        ArgUtils.addTask(intent, task);
        ArgUtils.addScheduleDay(intent, scheduleDay);
        ArgUtils.addIsVideoCompletedBoolean(intent, isVideoCompleted);
        return intent;
    }

    /**
     * Opens a single task and carries the already-completed flag, which stops onTaskSaved from
     * skipping an unchanged task.
     */
    public static Intent generateIntent(Context context, String patientId, boolean isAlreadyCompleted, Task task, ScheduleDay scheduleDay){
        Intent intent = new Intent(context, TaskDetailsActivity.class);
        ArgUtils.addPatientId(intent, patientId);
        ArgUtils.addTask(intent, task);
        ArgUtils.addScheduleDay(intent, scheduleDay);
        ArgUtils.addIsTaskAlreadyCompletedBoolean(intent, isAlreadyCompleted);
        return intent;
    }

    public static Intent generateIntent(Context context, String patientId, Task task, ScheduleDay scheduleDay){
        return generateIntent(context, patientId, false, task, scheduleDay);
    }

    /**
     * Opens survey mode. No task is passed, so onCreate picks the survey's head task or top task.
     */
    public static Intent generateIntent(Context context, String patientId, Survey survey, ScheduleDay scheduleDay){
        Intent intent = new Intent(context, TaskDetailsActivity.class);
        ArgUtils.addPatientId(intent,patientId);
        ArgUtils.addSurvey(intent, survey);
        ArgUtils.addScheduleDay(intent, scheduleDay);
        return intent;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        ButterKnife.bind(this);

        // A failure to install the toolbar is only logged, so the screen still opens.
        // updateActionBarForTab checks for a null action bar.
        try {
            setSupportActionBar(mToolBar);
        }catch (Exception ex){
            Timber.e(ex, "setSupportActionBar exception!");
        }


        if(savedInstanceState == null){
            mPatientId = ArgUtils.getPatientId(getIntent()).orNull();
            mSurvey = ArgUtils.getSurvey(getIntent()).orNull();
            // Example: a completed survey with a head task opens at the head task, and an
            // unfinished survey opens at its top task. With no survey, or a survey without a top
            // task, the task comes from the intent.
            if(mSurvey!=null && mSurvey.getTopTask().isPresent()) {
                if(mSurvey.getSurveyComplete() && mSurvey.getHeadTask().isPresent()){
                    mActiveBaseTask = mSurvey.getHeadTask().get();
                }else {
                    mActiveBaseTask = mSurvey.getTopTask().get();
                }
            }else{
                mActiveBaseTask = ArgUtils.getTask(getIntent()).orNull();
            }
            mScheduleDay = ArgUtils.getScheduleDay(getIntent()).orNull();
            mIsVideoCompleted = ArgUtils.getIsVideoCompletedBoolean(getIntent()).or(false);
            mIsTaskAlreadyCompleted = ArgUtils.getIsTaskAlreadyCompletedBoolean(getIntent()).or(false);
        }else{
            // On recreation the task comes from saved state, which holds the task active at save
            // time rather than the survey's first task.
            mPatientId = ArgUtils.getPatientId(savedInstanceState).orNull();
            mSurvey = ArgUtils.getSurvey(savedInstanceState).orNull();
            mActiveBaseTask = ArgUtils.getTask(savedInstanceState).orNull();
            mScheduleDay = ArgUtils.getScheduleDay(savedInstanceState).orNull();
            mIsVideoCompleted = savedInstanceState.getBoolean(STATE_VIDEO_COMPLETED, false);
            mIsTaskAlreadyCompleted = ArgUtils.getIsTaskAlreadyCompletedBoolean(getIntent()).or(false);
            mFragmentHasBeenAttached = savedInstanceState.getBoolean(STATE_ADD_TO_BACK_STACK);
        }


        // Builds the pager for whichever task was chosen above. It needs the views bound and
        // mActiveBaseTask non-null.
        updateAdapter();
    }

    /**
     * When a survey exists and has a task after updatedTask, that task becomes active and the
     * pager is rebuilt. Otherwise, including every case without a survey, the task list opens with
     * updatedTask.
     */
    private void moveForward(Task updatedTask) {
        if (mSurvey != null && mSurvey.getNextTask(updatedTask).isPresent()) {
            mActiveBaseTask = mSurvey.getNextTask(updatedTask).get();
            updateAdapter();
        } else {
            // survey complete
            navigateToTasksList(mScheduleDay, updatedTask);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // Saves the active task and the survey, so recreation resumes at the same survey step
        // instead of the first one.
        super.onSaveInstanceState(outstate);
        ArgUtils.addPatientId(outstate, mPatientId);
        ArgUtils.addTask(outstate, mActiveBaseTask);
        ArgUtils.addSurvey(outstate, mSurvey);
        ArgUtils.addScheduleDay(outstate, mScheduleDay);
        outstate.putBoolean(STATE_ADD_TO_BACK_STACK,mFragmentHasBeenAttached);
        outstate.putBoolean(STATE_VIDEO_COMPLETED, mIsVideoCompleted);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume, so page changes reach onTabSelected only while the activity is in
        // the foreground.
        mSlidingTabLayout.setOnPageChangeListener(mPageChangeListener);
        subscribeToDataStreams();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the user stream while paused; onResume subscribes to it again.
        SubscriptionUtils.unsubscribeSubscriptions(Collections.singletonList(mLoggedInUserSubscription));

    }

    @Override
    public void onBackPressed() {
        // Example: with survey state [A, B, C] and C active, the loop finds C at index 2, makes B
        // active and rebuilds. i > 0 skips index 0, so at the first task the head-task check below
        // decides what happens.
        if(mSurvey != null) {
            List<Task> taskList = mSurvey.getCurrentSurveyState();
            for (int i = 0; i < taskList.size(); i++) {
                if (i > 0 && TaskUtils.tasksMatch(taskList.get(i), mActiveBaseTask)) {
                    mActiveBaseTask = taskList.get(i - 1);
                    updateAdapter();
                    return;
                }
            }
            // If this is the first task in the survey go back to the task list.
            if (mSurvey.getHeadTask().isPresent() && mActiveBaseTask != null && TaskUtils.tasksMatch(mSurvey.getHeadTask().get(), mActiveBaseTask)) {
                navigateToTasksList(mScheduleDay, null);
                return;
            }
        }

        // Without a survey, or when the active task is neither matched past index 0 nor the head
        // task, the inherited back handling runs.
        super.onBackPressed();
    }


    /**
     * Reads the task from the fragment at the TASK position (cast to TaskEditDataFragment). It
     * then pushes that task to the edit and notes fragments, so switching tabs carries the latest
     * edits across.
     */
    private void onTabSelected(Tabs tab) {
        updateActionBarForTab(tab);
        updateKeyboardForTab(tab);
        updateOrientationForTab(tab);
        Task updatedTask = ((TaskEditDataFragment)mTaskFragmentsAdapter.getItem(mTaskFragmentsAdapter.getPositionOfTab(Tabs.TASK))).getTask();
        mTaskFragmentsAdapter.setTask(updatedTask);
    }

    private void updateAdapter() {
        // A new adapter is built each time, so the tab set is worked out again for the new task.
        // An offscreen limit of 3 keeps every page alive because there are at most three tabs.
        mTaskFragmentsAdapter = new TaskFragmentAdapter(getSupportFragmentManager(),new Task(mActiveBaseTask));
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mTaskFragmentsAdapter);

        mSlidingTabLayout.setBackgroundColor(Color.WHITE);
        // The indicator colour is the SECONDARY colour of the last seen branding, and get()
        // requires that branding to be present.
        mSlidingTabLayout.setSelectedIndicatorColors(Core.settings().getLastSeenBranding().get().getColor("SECONDARY"));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setTextColor(ContextCompat.getColor(this,R.color.primary_text_light));


    }

    private void updateKeyboardForTab(Tabs tab) {
        // Looks up the note tab's fragment. getPositionOfTab returns -1 when there is no note tab
        // (STRING measurements), and the fragment is then null.
        int notePosition = mTaskFragmentsAdapter.getPositionOfTab(Tabs.NOTE);
        TaskNotesFragment taskNotesFragment = notePosition < 0 ? null : ((TaskNotesFragment)mTaskFragmentsAdapter.getItem(notePosition));
        if(tab==Tabs.NOTE && taskNotesFragment != null && taskNotesFragment.mNotesTv != null) {
            // Focus and the soft keyboard are posted to the notes view after openKeyboardDelay
            // milliseconds, so both run on the UI thread once the delay has passed.
            int delay = getResources().getInteger(R.integer.openKeyboardDelay);
            taskNotesFragment.mNotesTv.postDelayed(() -> {
                taskNotesFragment.mNotesTv.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(taskNotesFragment.mNotesTv,InputMethodManager.SHOW_IMPLICIT);
            }, delay);
        }else if(tab==Tabs.HISTORY){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null && taskNotesFragment != null && taskNotesFragment.mNotesTv != null) {
                imm.hideSoftInputFromWindow(taskNotesFragment.mNotesTv.getWindowToken(), 0);
            }
        }
    }

    /**
     * Only signature tasks change orientation: landscape on the task tab and portrait on the other
     * tabs. Other measurement types keep whatever orientation was last requested.
     */
    private void updateOrientationForTab(Tabs tab) {
        Task updatedTask = ((TaskEditDataFragment)mTaskFragmentsAdapter.getItem(mTaskFragmentsAdapter.getPositionOfTab(Tabs.TASK))).getTask();
        if(updatedTask.getMeasurementType() == Task.MeasurementType.SIGNATURE){
            if(tab == Tabs.TASK){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * For any non-null tab, hides a custom action bar view and shows the plain title.
     */
    private void updateActionBarForTab(Tabs tab) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && tab != null) {

            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    public boolean isVideoCompleted() {
        return mIsVideoCompleted;
    }


    private Fragment createSignatureFragment() {
        return TaskSignatureContentFragment.newInstance(this, mActiveBaseTask, mActiveBaseTask.getTaskContentURL());
    }

    /**
     * The factory receives a fresh Task built from the active task, not the field itself.
     */
    private Fragment createTaskFragment() {
        return TaskFragmentFactory.newFragmentForTask(this, new Task(mActiveBaseTask));
    }

    private void navigateToTasksList(ScheduleDay scheduleDay, Task updatedTask) {
        // A null scheduleDay falls back to mScheduleDay, and updatedTask is null when nothing was
        // saved.
        Intent intent = PatientActivity.generateTaskCompleteIntent(TaskDetailsActivity.this, mPatientId, scheduleDay == null ? mScheduleDay : scheduleDay , updatedTask);
        startActivity(intent);
    }

    @Override
    public void onAccept() {
        // Rebuilds the pager for the same active task.
        updateAdapter();
    }

    @Override
    public void onTaskSaved(Task task) {
        hideKeyboard();
        // A task with notes but no data is marked SKIPPED, and that state also rules out the
        // unchanged-task shortcut below.
        if(task.getNotes() != null && task.getData() == null){
            task.setState(Task.State.SKIPPED);
        }
        // An unchanged single task (same task, data and notes, not skipped, not already completed,
        // no survey) skips saving. Passing null to moveForward leads straight to the task list.
        // Data is compared null-safely, so a non-skipped task with null data is handled here.
        if(task.equals(mActiveBaseTask) && task.getState() != Task.State.SKIPPED && (task.getData() == null ? mActiveBaseTask.getData() == null : task.getData().equals(mActiveBaseTask.getData())) && ((task.getNotes() == null && mActiveBaseTask.getNotes() == null) || (task.getNotes() != null && task.getNotes().equals(mActiveBaseTask.getNotes()))) && !mIsTaskAlreadyCompleted && mSurvey==null){
            moveForward(null);
        }else{
            // A commit happens only for a survey whose id is non-empty and whose schedule day
            // lists it under surveyId_period, where period is the head task's scheduled time
            // period. For example, survey "s1" with period value p gives "s1_p". Without a survey,
            // nothing is committed here.
            if (mSurvey != null  && !TextUtils.isEmpty(mSurvey.getSurveyId()) && mScheduleDay.getSurveys() != null && mScheduleDay.getSurveys().get(String.format("%s_%s", mSurvey.getSurveyId(), mSurvey.getHeadTask().get().getScheduledTimePeriod())) != null) {
                // Cancels any earlier update still held under the same locker key before the new
                // one is observed.
                Core.locker().cancel(KEY_TASK_UPDATE);
                subscribeToTaskCommitObservable(
                        Core.locker().observe(KEY_TASK_UPDATE,
                                Core.apiwriter().generateTaskUpdateObservable(mPatientId, mScheduleDay.getDate(), mActiveBaseTask, task)),
                        task);

                // Stores the saved task in the survey before moving on, so later navigation works
                // from the saved values.
                mSurvey.setTask(task);
            }

            // Reached for every changed task, survey or not, and picks either the next survey task
            // or the task list.
            moveForward(task);
        }
    }

    /**
     * Hides the keyboard through the focused view's window token, and does nothing when no view
     * has focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view;
        if(inputManager != null) {
            view = this.getCurrentFocus();
            if(view != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Holds fragments and tabs in two parallel lists, both filled in the constructor. Index i in
     * mFragments always pairs with mTabs.get(i), and getCount uses mTabs.
     */
    class TaskFragmentAdapter extends FragmentStatePagerAdapter{
        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        private ArrayList<Tabs> mTabs = new ArrayList<>();
        private Task mTask;

        public TaskFragmentAdapter(FragmentManager fm,Task task) {
            super(fm);
            mTask = task;
            // A signature fragment is used only when the task is a signature type and also has a
            // non-empty content URL.
            if(taskRequiresSignature(mTask)){
                mFragments.add(TaskDetailsActivity.this.createSignatureFragment());
            }else {
                mFragments.add(TaskDetailsActivity.this.createTaskFragment());
            }
            mTabs.add(Tabs.TASK);
            // STRING tasks get no notes tab, which is why getPositionOfTab(NOTE) can return -1.
            if(task.getMeasurementType() != Task.MeasurementType.STRING){
                mFragments.add(TaskNotesFragment.getInstance(mTask));
                mTabs.add(Tabs.NOTE);
            }
            // Example: a STRING task that shows a graph gets tabs [TASK, HISTORY], with history at
            // position 1.
            if(task.shouldShowGraph()) {
                mFragments.add(TaskHistoryFragment.getInstance(mPatientId,mTask));
                mTabs.add(Tabs.HISTORY);
            }
        }

        /**
         * Hands the same Task to every edit and notes fragment. Signature and history fragments
         * keep the task they were built with.
         */
        public void setTask(Task updatedTask) {
            mTask = updatedTask;
            Stream.of(mFragments).forEach(fragment ->{
                if(fragment instanceof TaskEditDataFragment){
                    ((TaskEditDataFragment)fragment).setTask(mTask);
                }else if(fragment instanceof TaskNotesFragment){
                    ((TaskNotesFragment)fragment).setTask(mTask);
                }
            });
        }

        public Task getTask(){
            return mTask;
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Tabs tab = getTab(position);
            String string;
            switch (tab){
                case TASK:
                    string = getString(R.string.S_Task);
                    break;
                case NOTE:
                    // For net promoter score tasks the note tab is titled as feedback instead of a
                    // note.
                    if(mTask.getMeasurementUnit() == Task.MeasurementUnit.NET_PROMOTER_SCORE){
                        string = getString(R.string.S_NPS_Feedback);
                    }else {
                        string = getString(R.string.S_Note);
                    }
                    break;
                case HISTORY:
                    string = getString(R.string.S_History);
                    break;
                default:
                    string = "";
                    break;
            }
            return string;
        }

        /**
         * A linear search over the tabs. Example: for [TASK, HISTORY], NOTE gives -1 and HISTORY
         * gives 1.
         */
        public int getPositionOfTab(Tabs tab){
            for(int i = 0; i < getCount(); i++){
                if(tab.equals(getTab(i))){
                    return i;
                }
            }
            return -1;
        }

        /**
         * POSITION_NONE tells the pager that no item keeps its position, so pages are dropped and
         * recreated whenever the data set changes.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public Tabs getTab(int position) {
            return mTabs.get(position);
        }
    }

    /**
     * Both conditions are required: the signature type and a non-empty content URL.
     */
    private boolean taskRequiresSignature(Task task){
        return task.getMeasurementType() == Task.MeasurementType.SIGNATURE && !TextUtils.isEmpty(task.getTaskContentURL());
    }

    private void subscribeToDataStreams() {
        // get() requires a logged-in user id. Each emitted user replaces mLoggedInUser on the main
        // thread, and errors are only logged.
        mLoggedInUserSubscription = Core.data()
                .getUser(Core.data().getLoggedInUserIdValue().get())
                .valueStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> mLoggedInUser = user,
                        throwable -> Timber.e(throwable, "User Fail"));
    }

    private void cancelDownload() {
        // Unsubscribes only while a commit subscription exists and is still active.
        if(mUpdateTaskSub!=null && !mUpdateTaskSub.isUnsubscribed()) {
            mUpdateTaskSub.unsubscribe();
        }
    }

    /**
     * Stamps the task with the current time before subscribing. Success is ignored, and a failure
     * shows a toast that names the task.
     */
    private void subscribeToTaskCommitObservable(Observable<Response<ResponseBody>> observable, Task task) {
        cancelDownload();
        task.setMeasurementDateTime(LocalDateTime.now());
        Task updatingTask = task;

        mUpdateTaskSub = observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                }, throwable -> Toast.makeText(this, getString(R.string.S_Saving_Error_Template, updatingTask.getName()), Toast.LENGTH_LONG).show());
    }

    /**
     * Builds a tag from a fixed prefix plus the task id, as in the example at FRAGMENT_TAG_TASK.
     */
    private String getTaskFragTag(Task task){
        return FRAGMENT_TAG_TASK + task.getTaskId();
    }
    private String getSignatureFragTag(Task task){
        return FRAGMENT_TAG_PRETASK + task.getTaskId();
    }


    /**
     * Both this and isSurveyMode are true exactly when a survey is present.
     */
    @Override
    public boolean hasMoreTasks() {
        return mSurvey != null;
    }

    @Override
    public boolean isSurveyMode() {
        return mSurvey != null;
    }

    @Override
    public boolean isTaskCompletable() {
        // True when the patient is the logged-in user, or the user has no patient-like role, or
        // the user can write for this patient. mLoggedInUser is set asynchronously, so before the
        // first emission only the logged-in patient's own task is completable.
        return (mPatientId != null && mPatientId.equals(Core.settings().getLoggedInUserId().or(""))) || (mLoggedInUser != null && (!mLoggedInUser.hasPatientLikeRole() || mLoggedInUser.hasWritePermissionForPatient(mPatientId)));    }

    /**
     * Writes the notes into the adapter's current task, then pushes that same task back to the
     * edit and notes fragments.
     */
    @Override
    public void onNoteChanged(String notes) {
        Task updatedTask = mTaskFragmentsAdapter.getTask();
        updatedTask.setNotes(notes);
        mTaskFragmentsAdapter.setTask(updatedTask);
    }

    @Override
    public void showNotes(Task task) {
        // Moves the pager to whatever position the note tab has in the current adapter.
        mViewPager.setCurrentItem(mTaskFragmentsAdapter.getPositionOfTab(Tabs.NOTE));
    }
}
