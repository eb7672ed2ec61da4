/*
 * Lets the user edit a note in an AlertDialog with OK and Cancel around a branded text field, and
 * reports the new text to an INoteEditListener. newInstance stores only the non-empty title, note
 * and hint, and the private getters supply defaults for whatever is absent. The lifecycle order
 * matters: onAttach resolves the listener, onCreateDialog creates the edit field, and
 * onActivityCreated and onResume then set up the keyboard for that field. OK passes the field's
 * text to the listener and closes the dialog, while Cancel only closes it.
 */
package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingEditText;
import co.dorsania.patientio.interfaces.INoteEditListener;
import co.dorsania.patientio.util.ListenerUtils;

/**
 * Dialog used to have the customer change a note
 */
public class NoteDialogFragment extends DialogFragment {

  /**
   * A key is left out of the arguments when its value is empty, so readers must handle a missing
   * key.
   */
  private static final String ARG_TITLE = "ARG_TITLE";
  private static final String ARG_NOTE = "ARG_NOTE";
  private static final String ARG_HINT = "ARG_HINT";

  private BrandingEditText mNoteBrandingEditText;
  private INoteEditListener mListener;

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);

    // The listener is resolved at attach time so it is set before the OK handler, which calls it
    // without a null check, can run.
    mListener = ListenerUtils.findParentListener(INoteEditListener.class, NoteDialogFragment.this, true);
  }

  @Override
  public void onResume() {
    super.onResume();
    // mNoteBrandingEditText is assigned only in onCreateDialog, so this relies on the dialog
    // having been built with an activity present.
    mNoteBrandingEditText.requestFocus();
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(mNoteBrandingEditText, InputMethodManager.SHOW_IMPLICIT);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Asks the dialog window to show the soft keyboard; onResume then focuses the field and
    // requests input for it.
    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
  }

  /**
   * Passing a null title means no title key is stored, so getArgTitle falls back to the
   * S_Edit_Note string.
   */
  public static NoteDialogFragment newInstance(String note, String hint) {
    return newInstance(null, note, hint);
  }

  public static NoteDialogFragment newInstance(String title, String note, String hint) {
    NoteDialogFragment fragment = new NoteDialogFragment();
    Bundle args = new Bundle();

    // For example, an empty title is not stored, so getString later returns the S_Edit_Note
    // default instead of an empty title.
    if (!TextUtils.isEmpty(title)) {
      args.putString(ARG_TITLE, title);
    }

    if (!TextUtils.isEmpty(note)) {
      args.putString(ARG_NOTE, note);
    }

    if (!TextUtils.isEmpty(hint)) {
      args.putString(ARG_HINT, hint);
    }

    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
    Dialog dialog = null;
    // Without an activity no dialog is built, and null is returned.
    if (getActivity() != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

      // When arguments exist, getArgTitle falls back to S_Edit_Note, so a title is set in that
      // case.
      if (!TextUtils.isEmpty(getArgTitle())) {
        builder.setTitle(getArgTitle());
      }

      // The view is inflated with a null parent because the AlertDialog hosts it through setView.
      final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_note_edittext, null);
      mNoteBrandingEditText = (BrandingEditText) view.findViewById(R.id.note_et);
      mNoteBrandingEditText.setText(getArgNote());
      mNoteBrandingEditText.setHint(getArgHint());

      builder.setView(view)
      .setPositiveButton(R.string.S_OK, (dialog2, id) -> {
        mListener.onNoteChanged(mNoteBrandingEditText.getText().toString());
        dismiss();
      })
      .setNegativeButton(R.string.S_Cancel, (dialog3, id) -> dismiss());
      // Create the AlertDialog object and return it
      dialog = builder.create();
    }
    return dialog;
  }

  private String getArgTitle() {
    if (getArguments() != null) {
      // The default applies only when the key is absent, which newInstance ensures for an empty
      // title.
      final String title = getArguments().getString(ARG_TITLE, getString(R.string.S_Edit_Note));
      return (!TextUtils.isEmpty(title)) ? title : null;
    } else {
      return null;
    }
  }

  private String getArgNote() {
    // This returns an empty string when no note was stored, and null only when the fragment has no
    // arguments.
    final String note = (getArguments() != null) ? getArguments().getString(ARG_NOTE, "") : null;
    return note;
  }

  private String getArgHint() {
    final String hint = (getArguments() != null) ? getArguments().getString(ARG_HINT, "") : null;
    return hint;
  }
}
