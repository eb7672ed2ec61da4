/*
 * Lets the user edit the notes of one task and confirm with a button, reporting edits and the
 * confirmation to listeners found among the fragment's parents. The task and its notes can be
 * supplied before any view exists, so mText and mHint hold the values and onResume copies them
 * into the edit field. Each edit updates mText, invalidates the options menu and notifies
 * INoteEditListener. Rebuilding the menu runs onPrepareOptionsMenu, which toggles the delete item
 * and reconfigures the button bar from the task's survey info, state and measurement unit.
 * Pressing the button calls onTaskSaved only when allowDoneAction passes.
 */
package co.dorsania.patientio.fragment.task;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingButton;
import co.dorsania.patientio.branding.ui.BrandingEditText;
import co.dorsania.patientio.interfaces.INoteEditListener;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.util.ListenerUtils;

/**
 * Fragment to allow the user to add or update notes for a task
 *
 */
public class TaskNotesFragment extends Fragment {

    @Bind(R.id.task_notes)
    public BrandingEditText mNotesTv;
    @Bind(R.id.input_layout_notes)
    public TextInputLayout mNotesTextInputLayout;
    /**
     * Both listeners are looked up in onAttach and may be null if no parent implements them.
     */
    private TaskEditDataFragment.ITaskEditListener mTaskEditListener;
    private INoteEditListener mNoteEditListener;
    @Bind(R.id.button_bar)
    ViewGroup mButtonBar;
    @Bind(R.id.btn1)
    BrandingButton mDoneBtn;
    /**
     * Latest notes text; it is set by setValues and setText, and by edits only while a note
     * listener exists.
     */
    private String mText;
    private String mHint;
    private Task mTask;

    public TaskNotesFragment() {
    }

    /**
     * The task is stored in instance fields rather than in the arguments bundle.
     */
    public static TaskNotesFragment getInstance(Task task) {
        TaskNotesFragment fragment = new TaskNotesFragment();
        fragment.setValues(task);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not invoked, so the
        // button bar would never be prepared.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mTaskEditListener = ListenerUtils.findParentListener(TaskEditDataFragment.ITaskEditListener.class, this, true);
        mNoteEditListener = ListenerUtils.findParentListener(INoteEditListener.class, this, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_note, container, false);
        ButterKnife.bind(this, view);

        mNotesTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no note listener, edits do not update mText, so the delete and done checks
                // keep using the earlier text.
                if (mNoteEditListener != null) {
                    mText = s.toString();
                    Activity activity = getActivity();
                    if (activity != null) {
                        // Invalidating the menu reruns onPrepareOptionsMenu, so delete visibility
                        // and the done button's enabled state follow the new text.
                        activity.invalidateOptionsMenu();
                    }
                    // Empty text is reported as null; for example, clearing the field sends null
                    // rather than an empty string.
                    mNoteEditListener.onNoteChanged(TextUtils.isEmpty(mText) ? null : mText);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the text here also fires the watcher, so the note listener is notified again
        // with the stored text.
        mNotesTv.setText(mText);
        mNotesTv.setHint(mHint);
        getActivity().invalidateOptionsMenu();
    }

    private void setHint(String hint) {
        mHint = hint;

        // If the mNotesTv is already initialized, the hint needs to be set explicitly;
        if (mNotesTv != null) {
            mNotesTv.setHint(hint);
        }
    }

    private void setText(String text) {
        mText = text;

        // If the mNotesTv is already initialized, the text needs to be set explicitly;
        if (mNotesTv != null) {
            mNotesTv.setText(text);
        }
    }

    public void setTask(Task task) {
        mTask = task;
    }

    /**
     * The task must be non-null because getNotes is called on it directly.
     */
    public void setValues(Task task) {
        setTask(task);
        setText(task.getNotes());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_note, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem deleteItem = menu.findItem(R.id.menu_delete_note);
        // The delete item is shown and enabled only while mText is non-empty.
        deleteItem.setVisible(allowDeleteAction());
        deleteItem.setEnabled(allowDeleteAction());
        prepareButtonBar();
    }

    void prepareButtonBar() {
        // Nothing happens until a task is set and the views are bound, so menu preparation before
        // onCreateView leaves the bar untouched.
        if (mTask != null && mButtonBar != null) {
            mButtonBar.setVisibility(View.VISIBLE);
            mDoneBtn.setEnabled(allowDoneAction());
            mDoneBtn.setOnClickListener(v -> performDoneAction());
            // For a task without survey info that is INCOMPLETE or SKIPPED, the button reads Skip
            // and the field gets the skipped placeholder; for example, such a task using
            // NET_PROMOTER_SCORE also gets the leave-feedback hint on its input layout. Every
            // other case takes the else branch.
            if (mTask.getSurveyInfo().orNull() == null &&
                    (mTask.getState() == Task.State.INCOMPLETE || mTask.getState() == Task.State.SKIPPED)
                    ) {
                if (mTask.getMeasurementUnit() == Task.MeasurementUnit.NET_PROMOTER_SCORE) {
                    mNotesTextInputLayout.setHint(getActivity().getString(R.string.S_NPS_Leave_Feedback));
                }
                mDoneBtn.setText(R.string.S_Skip);
                setHint(getActivity().getString(R.string.S_Note_placeholder_skipped));

            } else {
                // Survey tasks show Next; all remaining tasks show Done.
                if (mTask.getSurveyInfo().orNull() != null) {
                    mDoneBtn.setText(R.string.S_Next);
                } else {
                    mDoneBtn.setText(R.string.S_Done);
                }
                if (mTask.getMeasurementUnit() == Task.MeasurementUnit.NET_PROMOTER_SCORE) {
                    setHint(getActivity().getString(R.string.S_NPS_Reason_Placeholder));
                    mNotesTextInputLayout.setHint(getActivity().getString(R.string.S_NPS_Leave_Feedback));
                } else {
                    setHint(getActivity().getString(R.string.S_Note_placeholder_normal));
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Returning the result of performDeleteAction reports the item as unhandled when there
            // was no text to delete.
            case R.id.menu_delete_note:
                handled = performDeleteAction();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private boolean allowDeleteAction() {
        return !TextUtils.isEmpty(mText);
    }

    /**
     * With survey info, done is allowed only for states other than INCOMPLETE and SKIPPED. Without
     * survey info, those states are allowed as well, and INCOMPLETE or SKIPPED are allowed only
     * when the trimmed text is non-empty. For example, a SKIPPED task with text "  " trims to
     * empty and is refused, while "late" is accepted. mTask must be non-null here.
     */
    private boolean allowDoneAction() {
        return (mTask.getSurveyInfo().orNull() != null && mTask.getState() != Task.State.INCOMPLETE && mTask.getState() != Task.State.SKIPPED) || (mTask.getSurveyInfo().orNull() == null && (mTask.getState() != Task.State.INCOMPLETE && mTask.getState() != Task.State.SKIPPED || !TextUtils.isEmpty(mText.trim())));
    }

    private boolean performDeleteAction() {
        boolean performed = false;
        if (allowDeleteAction()) {
            // Clearing through setText also fires the watcher, which reports null to the note
            // listener and refreshes the menu.
            setText("");
            performed = true;
        }
        return performed;
    }

    private boolean performDoneAction() {
        boolean performed = false;
        if (allowDoneAction()) {
            // The notes text is not written into mTask here; it reaches the parent only through
            // onNoteChanged.
            mTaskEditListener.onTaskSaved(mTask);
            performed = true;
        }
        return performed;
    }
}
