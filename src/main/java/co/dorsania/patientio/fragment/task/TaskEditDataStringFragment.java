/*
 * Edits a task's free-text answer in a single text field and returns it unchanged as the task
 * data. Each edit invalidates the options menu, and onPrepareOptionsMenu then shows delete only
 * while text is present and hides the note buttons. The keyboard opens after a configured delay on
 * resume and closes on pause. The data is valid only when its trimmed text is non-empty and at
 * most 4000 characters.
 */
package co.dorsania.patientio.fragment.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingEditText;
import co.dorsania.patientio.sdk.model.Task;

public class TaskEditDataStringFragment extends TaskEditDataFragment {
    private static final String STATE_TEXT = "STATE_TEXT";

    private BrandingEditText mEssayEt;

    @Override
    public void onCreateTaskSpecificView(final Task task, LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_task_details_string, container, true);
        mEssayEt = (BrandingEditText) view.findViewById(R.id.essay_et);
        if (savedInstanceState != null) {
            // Restored text wins over the task's data; if the key is absent, the field keeps its
            // current text.
            mEssayEt.setText(savedInstanceState.getString(STATE_TEXT, mEssayEt.getText().toString()));
        } else {
            mEssayEt.setText(task.getData());
        }

        // Only afterTextChanged acts: it rebuilds the menu so the delete item tracks whether the
        // field is empty.
        mEssayEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // NOOP
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // NOOP
            }

            @Override
            public void afterTextChanged(Editable s) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.invalidateOptionsMenu();
                    }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu on return so the delete item and button bar match the restored text.
        getActivity().invalidateOptionsMenu();

        int delay = getResources().getInteger(R.integer.openKeyboardDelay);
        // The focus and keyboard request runs after the delay, and only if the fragment still has
        // an activity then.
        mEssayEt.postDelayed(() -> {
            Context context = getActivity();
            if (context != null) {
                mEssayEt.requestFocus();
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEssayEt, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delay);
    }

    @Override
    public void onPause() {
        super.onPause();
        //  Close the keyboard
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the keyboard using the field's window token so it does not stay open over the
            // next screen.
            imm.hideSoftInputFromWindow(mEssayEt.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_essay, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    // Returns false without calling super when there is no text to delete.
                    return performDeleteAction();
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem deleteItem = menu.findItem(R.id.menu_delete);
        deleteItem.setVisible(allowDeleteAction());
        deleteItem.setEnabled(allowDeleteAction());

        // Runs on every menu rebuild, so the note buttons stay hidden after each edit.
        prepareButtonBar();
    }

    @Override
    protected void prepareButtonBar() {
        super.prepareButtonBar();
        mAddNoteBtn.setVisibility(View.GONE);
        mEditNoteBtn.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TEXT, mEssayEt.getText().toString());
    }

    @Override
    protected boolean allowAddNotesAction() {
        return false;
    }

    @Override
    protected boolean allowEditNotesAction() {
        return false;
    }

    private boolean allowDeleteAction() {
        // Whitespace-only text still counts as deletable, although hasValidData rejects it.
        return !TextUtils.isEmpty(mEssayEt.getText().toString());
    }


    private boolean performDeleteAction() {
        if (allowDeleteAction()) {
            // Clearing the text fires the watcher, which rebuilds the menu and hides delete again.
            mEssayEt.setText(null);
            return true;
        }

        return false;
    }


    @Override
    public boolean hasValidData() {
        String data = mEssayEt.getText().toString().trim();
        // Trimmed length is checked: "  abc  " passes as 3 characters, while all-space text or
        // 4001 characters fails. getData still returns the untrimmed text.
        return !TextUtils.isEmpty(data) && data.length() <= 4000;
    }

    @Override
    public String getData() {
        return mEssayEt.getText().toString();
    }

}
