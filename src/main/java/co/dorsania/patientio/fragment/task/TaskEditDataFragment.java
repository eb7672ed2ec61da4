package co.dorsania.patientio.fragment.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingButton;
import co.dorsania.patientio.branding.ui.BrandingEditText;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.model.Task.MeasurementType;
import co.dorsania.patientio.sdk.model.Task.MeasurementUnit;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.IntentUtils;
import co.dorsania.patientio.util.ListenerUtils;

/**
 * <p>This Fragment is used to present data requests for a given {@link Task} object. It is
 * specifically designed so that subclasses can easily expect a {@link Task} as an argument both
 * via {@link #getArguments()} and via {@link #onSaveInstanceState(Bundle)}.
 */

public abstract class TaskEditDataFragment extends Fragment {
    /**
     * Never null after onCreate, which throws when neither the saved state nor the arguments hold
     * a task.
     */
    private Task mTask;
    @Bind(R.id.task_specific_container)
    ViewGroup mTaskC;
    @Bind(R.id.btn3)
    BrandingButton mEditNoteBtn;
    @Bind(R.id.btn2)
    BrandingButton mAddNoteBtn;
    @Bind(R.id.btn1)
    BrandingButton mDoneBtn;
    @Bind(R.id.button_bar)
    ViewGroup mButtonBar;
    private ITaskEditListener mTaskEditListener;
    private IShowNotesListener mShowNotesListener;
    private ITaskFlowInformer mITaskFlowInformer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Saved state wins over the arguments, so edits made to the task before a recreation
            // survive it.
            mTask = ArgUtils.getTask(savedInstanceState).orNull();
        }

        if (mTask == null && getArguments() != null) {
            mTask = ArgUtils.getTask(getArguments()).orNull();
        }

        if (mTask == null) {
            // Failing here means every later method can use mTask without a null check.
            throw new RuntimeException("TaskEditDataFragments must have a task. Please provide "
                    + "arguments containing a task.");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Looked up once per attach; the flag passed as true presumably makes each lookup
        // required, and the done and notes buttons call these listeners without null checks.
        mTaskEditListener = ListenerUtils.findParentListener(ITaskEditListener.class, this, true);
        mShowNotesListener = ListenerUtils.findParentListener(IShowNotesListener.class, this, true);
        mITaskFlowInformer = ListenerUtils.findParentListener(ITaskFlowInformer.class, this, true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstance) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_edit_task, container, false);
        ButterKnife.bind(this, view);
        mDoneBtn.setText(R.string.S_Done);
        mDoneBtn.setOnClickListener(v -> {
            // A read-only flow keeps the button enabled but shows a message instead of completing
            // the task.
            if (!mITaskFlowInformer.isTaskCompletable()) {
                Toast.makeText(getActivity(), getString(R.string.S_Read_Only_Title),
                        Toast.LENGTH_LONG).show();
            } else {
                performDoneAction();
            }
        });
        mEditNoteBtn.setText(R.string.S_Edit_Note);
        mEditNoteBtn.setOnClickListener(v -> performShowNotesAction());

        // Inflate the task-specific view with the AppTheme.
        final Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        // Subclasses inflate into mTaskC with the themed inflater, so their views take AppTheme
        // even when the host uses a different theme.
        onCreateTaskSpecificView(mTask, localInflater, mTaskC, savedInstance);
        return view;
    }

    protected abstract void onCreateTaskSpecificView(Task task, LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState);

    /**
     * Override this method to reflect when the user has provided valid data in the task-specific
     * portion of the view. Returning true will enable them to mark this Task as {@link co.dorsania
     * .patientio.sdk.model.Task.State#COMPLETE}.
     *
     * @return If the user has provided valid data, return true. Otherwise, false.
     */
    protected abstract boolean hasValidData();

    /**
     * @return The data provided by the task-specific view. This should be properly formatted
     * so that a user of the APIs can use it. Assuming that you used all methods provided
     * with {@link TaskEditDataFragment}, this should simply be a toString of your data.
     */
    protected abstract String getData();

    @Override
    public void onResume() {
        super.onResume();

        // Set the title (and possibly subtitle) based on the kind of task.
        final Activity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {

                // Measurement types are checked before the unit, so a task matching both gets the
                // type's title. Only the fallback branch sets a subtitle, and it never clears one
                // left from earlier.
                if (mTask.getMeasurementType() == MeasurementType.MULTIPLE_CHOICE_MULTIPLE) {
                    actionBar.setTitle(R.string.S_Select_One_or_More);
                } else if (mTask.getMeasurementType() == MeasurementType.MULTIPLE_CHOICE_SINGLE) {
                    actionBar.setTitle(R.string.S_Select_One);
                } else if (mTask.getMeasurementType() == MeasurementType.INTERVAL) {
                    actionBar.setTitle(R.string.S_Task_Time_Range_Heading);
                } else if (mTask.getMeasurementType() == MeasurementType.BOOLEAN) {
                    actionBar.setTitle(R.string.S_Complete_Task);
                } else if (mTask.getMeasurementType() == MeasurementType.PHOTO) {
                    actionBar.setTitle(R.string.S_Send_Photo);
                } else if (mTask.getMeasurementType() == MeasurementType.DATE) {
                    actionBar.setTitle(R.string.S_Select_Date);
                } else if (mTask.getMeasurementUnit() == MeasurementUnit.NET_PROMOTER_SCORE) {
                    actionBar.setTitle(R.string.S_Customer_Survey);
                } else {
                    actionBar.setTitle(mTask.getName());
                    if (!TextUtils.isEmpty(mTask.getTaskNoteOrDescription())) {
                        actionBar.setSubtitle(mTask.getTaskNoteOrDescription());
                    }
                }

                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // Rebuilds the menu, which by way of onPrepareOptionsMenu also refreshes the button bar.
        notifyDataChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Subclasses are responsible for implementing this if they desire to handle back button
     * presses. If this method returns true, then your fragment will be responsible for
     * handling the back button press. False otherwise. Take care in invalidating the options
     * menu for this action.
     *
     * @return true if this back button press was consumed. False otherwise. The default
     * implementation is to return true if the child fragment manager has entries on its back stack.
     */
    public boolean onBackPressed() {
        boolean consumed;

        FragmentManager cfm = getChildFragmentManager();
        if (cfm != null && cfm.getBackStackEntryCount() > 0) {
            // Popping a child screen recomputes the state from the current data but leaves the pop
            // to the caller, since consumed only reports it.
            mTask.setState(getTaskState());
            consumed = true;
        } else {
            consumed = false;
        }

        return consumed;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArgUtils.addTask(outState, mTask);
    }

    /*
     * Option menu related
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_info, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (mTask != null) {
            // Hides the info item entirely rather than leaving it disabled.
            setMenuItemState(menu, R.id.menu_info, allowAdditionalInfoAction());
        }
        // The button bar is refreshed every time the menu is prepared, so notifyDataChanged is the
        // single trigger for both.
        prepareButtonBar();
    }

    void prepareButtonBar() {
        // mButtonBar is null before onCreateView binds it, and a menu pass can come first.
        if ((mTask != null) && (mButtonBar != null)) {
            mButtonBar.setVisibility(View.VISIBLE);
            mDoneBtn.setEnabled(allowDoneAction());
            if (mITaskFlowInformer.hasMoreTasks()) {
                mDoneBtn.setText(R.string.S_Next);
            } else {
                mDoneBtn.setText(R.string.S_Done);
            }

            // Net promoter tasks always show the feedback button, and it is enabled only once a
            // score is valid.
            if (mTask.getMeasurementUnit() == MeasurementUnit.NET_PROMOTER_SCORE) {
                mAddNoteBtn.setText(R.string.S_NPS_Leave_Feedback);
                mAddNoteBtn.setOnClickListener(v -> performShowNotesAction());
            } else if (allowSkipTaskAction() && !hasValidData()) {
                mAddNoteBtn.setText(R.string.S_Skip);
                mAddNoteBtn.setOnClickListener(v -> performTaskSkipAction());
            } else {
                mAddNoteBtn.setText(R.string.S_Add_Note);
                mAddNoteBtn.setOnClickListener(v -> performShowNotesAction());
            }

            if (mTask.getMeasurementUnit() == MeasurementUnit.NET_PROMOTER_SCORE) {
                mAddNoteBtn.setEnabled(allowDoneAction());
            } else {
                mAddNoteBtn.setEnabled(true);
            }

            mEditNoteBtn.setEnabled(allowEditNotesAction());

            // Only one of these should be visible at a time.
            mEditNoteBtn.setVisibility(hasNotes() ? View.VISIBLE : View.GONE);
            mAddNoteBtn.setVisibility(hasNotes() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Enables and shows, or disables and hides, a menu item. Does nothing if the item is not
     * found on the menu.
     *
     * @param menu   The {@link Menu} that the item resides on.
     * @param index  The id of the item to change.
     * @param enable If true, the item is enabled and visible. Otherwise it is disabled and hidden.
     */
    private void setMenuItemState(Menu menu, int index, boolean enable) {
        MenuItem item = menu.findItem(index);
        if (item != null) {
            item.setEnabled(enable);
            item.setVisible(enable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = true;
        switch (item.getItemId()) {
            case R.id.menu_info:
                // The Context overload opens the page itself, in a custom tab.
                IntentUtils.createWebIntent(getActivity(), mTask.getTaskContentURL());
                break;
            default:
                status = super.onOptionsItemSelected(item);
        }
        return status;
    }

    /*
    * Button actions
    */
    private boolean hasNotes() {
        return !TextUtils.isEmpty(mTask.getNotes());
    }

    boolean allowDoneAction() {
        return hasValidData();
    }

    boolean allowAddNotesAction() {
        // Survey tasks can always add notes; other tasks need valid data and no existing notes.
        return ((mTask.getSurveyInfo() != null) || (hasValidData() && !hasNotes()));
    }

    boolean allowEditNotesAction() {
        return hasNotes();
    }

    /**
     * Is this fragment capable of having the task skipped on it?
     */
    private boolean allowSkipTaskAction() {
        // Skipping is offered only outside survey mode and while the current data is invalid.
        return !mITaskFlowInformer.isSurveyMode() && Task.State.INCOMPLETE == getTaskState();
    }

    private boolean allowAdditionalInfoAction() {
        // A null measurement type hides the info item even when a URL is present.
        return !TextUtils.isEmpty(mTask.getTaskContentURL()) && mTask.getMeasurementType() != null
                && mTask.getMeasurementType() != MeasurementType.BOOLEAN
                && mTask.getMeasurementType() != MeasurementType.CHECKLIST
                && mTask.getMeasurementType() != MeasurementType.SIGNATURE;
    }

    private boolean isTaskSkipped() {
        return Task.State.SKIPPED == mTask.getState();
    }

    /*
     * Button callbacks
     */

    boolean performDoneAction() {
        boolean handled;
        if (allowDoneAction()) {
            // Data is written before the state so both come from the same hasValidData result.
            mTask.setData(getData());
            mTask.setState(getTaskState());
            handled = true;
            commitTask();
        } else {
            handled = false;
        }
        return handled;
    }

    private boolean performShowNotesAction() {
        boolean handled;
        if (allowAddNotesAction() || allowEditNotesAction()) {
            // Current input is saved to the task so the notes screen receives it.
            mTask.setData(getData());
            mShowNotesListener.showNotes(mTask);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    private boolean performTaskSkipAction() {
        final boolean handled;
        // A skip is refused when the task is already skipped or has valid data; otherwise the data
        // is cleared before the notes screen opens.
        if (isTaskSkipped() || hasValidData()) {
            handled = false;
        } else {
            // The state is not set here; the notes screen receives the task with its data cleared.
            mTask.setData(null);
            mShowNotesListener.showNotes(mTask);
            handled = true;
        }
        return handled;
    }

    /**
     * @return The {@link Task} that this fragment is presenting. The data from {@link #getData()}
     * is written to the Task first. This <strong>will</strong> change the state of the task
     * depending on whether or not {@link #hasValidData()}.
     */
    public Task getTask() {
        // Like performDoneAction this changes the task, so calling it just to read the task still
        // overwrites its data and state.
        mTask.setData(getData());
        mTask.setState(getTaskState());
        return mTask;
    }

    /**
     * Does not rebind the view or revalidate; the new task takes effect at the next refresh.
     */
    public void setTask(Task task) {
        this.mTask = task;
    }

    private void commitTask() {
        mTaskEditListener.onTaskSaved(mTask);
    }

    /**
     * Implemented so that subclasses can tell the activity that data has changed, which will
     * in turn, enable/disable the actions that a user can do.
     */
    void notifyDataChanged() {
        final Activity activity = getActivity();
        if (activity != null) {
            // Skipped when detached, so data changes after detach do not refresh the buttons.
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Returns {@link co.dorsania.patientio.sdk.model.Task.State#COMPLETE} if there is
     * {@link #hasValidData()}. Otherwise, it returns
     * {@link co.dorsania.patientio.sdk.model.Task.State#INCOMPLETE}.
     *
     * @return The state of the task, which based on the data that this fragment is
     * presenting.
     */
    Task.State getTaskState() {
        return hasValidData() ? Task.State.COMPLETE : Task.State.INCOMPLETE;
    }

    /**
     * Adds the done IME action to the given edit text and performs the done action when it is
     * triggered.
     *
     * @param editText The edit text to attach the listener to.
     */
    void setUpBrandingEditTextForDone(final BrandingEditText editText) {
        // Append the done action to the current IME options
        editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Returning false when the data is invalid lets the keyboard carry out its default
                // done handling.
                handled = performDoneAction();
            }
            return handled;
        });
    }

    /**
     * Fills in the title and subtitle of the given view from the task, hiding the subtitle when
     * there is no description.
     * <br /><br />
     * <strong>Note: </strong>You must have R.id.task_title_tv and R.id.task_subtitle_tv <strong>
     * visible</strong> on the given view.
     *
     * @param view A view with R.id.task_title_tv and R.id.task_subtitle_tv.
     * @param task The task whose name and description are shown.
     */
    void setUpTaskTitleSubtitle(final View view, final Task task) {
        final TextView titleTv = (TextView) view.findViewById(R.id.task_title_tv);
        final TextView subTitleTv = (TextView) view.findViewById(R.id.task_subtitle_tv);

        // Net promoter tasks show the description as the title and leave the subtitle as it is.
        // With no name and no NPS description, neither view is touched.
        if (task.getMeasurementUnit() == MeasurementUnit.NET_PROMOTER_SCORE
                && task.getTaskNoteOrDescription() != null) {
            // Non-breaking spaces become plain spaces, which allows the title to wrap at those
            // points.
            titleTv.setText(task.getTaskNoteOrDescription().replace("\u00A0", " "));
        } else if (task.getName() != null) {
            titleTv.setText(task.getName().replace("\u00A0", " "));
            if (!TextUtils.isEmpty(task.getTaskNoteOrDescription())) {
                subTitleTv.setText(task.getTaskNoteOrDescription());
            } else {
                subTitleTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by your activity so that you may commit the {@link Task} changed by this
     * fragment.
     */
    public interface ITaskEditListener {
        void onTaskSaved(Task task);
    }

    /**
     * Implemented by your activity so that the fragment is capable of letting the activity know
     * that it should show a specific set of notes.
     */
    public interface IShowNotesListener {
        void showNotes(Task task);
    }

    /**
     * Implemented by your activity so that fragment can query what type of task the user is
     * completing.
     */
    public interface ITaskFlowInformer {
        boolean hasMoreTasks();

        boolean isSurveyMode();

        boolean isTaskCompletable();
    }
}
