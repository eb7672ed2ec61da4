/*
 * Binds the four view fields of a TaskNotesFragment target to views looked up by id in the given
 * source, and clears the same fields again in unbind. Each view is fetched with findRequiredView
 * and then converted to the field's declared type with castView.
 */
package co.dorsania.patientio.fragment.task;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingButton;
import co.dorsania.patientio.branding.ui.BrandingEditText;

public class TaskNotesFragment$$ViewBinder<T extends co.dorsania.patientio.fragment.task.TaskNotesFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only appears in the error ButterKnife raises when the id is not found
    // in source, so a layout missing any of these ids fails at bind time.
    view = finder.findRequiredView(source, R.id.input_layout_notes, "field 'mNotesTextInputLayout'");
    target.mNotesTextInputLayout = finder.castView(view, R.id.input_layout_notes, "field 'mNotesTextInputLayout'");
    view = finder.findRequiredView(source, R.id.task_notes, "field 'mNotesTv'");
    target.mNotesTv = finder.castView(view, R.id.task_notes, "field 'mNotesTv'");
    view = finder.findRequiredView(source, R.id.btn1, "field 'mDoneBtn'");
    target.mDoneBtn = finder.castView(view, R.id.btn1, "field 'mDoneBtn'");
    view = finder.findRequiredView(source, R.id.button_bar, "field 'mButtonBar'");
    target.mButtonBar = finder.castView(view, R.id.button_bar, "field 'mButtonBar'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field drops the fragment's references to the torn-down view hierarchy;
    // code that runs after unbind must handle these fields being null.
    target.mNotesTextInputLayout = null;
    target.mNotesTv = null;
    target.mDoneBtn = null;
    target.mButtonBar = null;
  }
}
