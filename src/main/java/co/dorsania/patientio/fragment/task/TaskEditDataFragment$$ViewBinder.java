/*
 * Fills the five view fields of TaskEditDataFragment from its inflated layout and clears them
 * again. bind looks up each id on the source and casts the view into the matching field, and
 * unbind sets the same fields to null.
 */
package co.dorsania.patientio.fragment.task;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

// Generated code from Butter Knife. Do not modify!
public class TaskEditDataFragment$$ViewBinder<T extends TaskEditDataFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that quotes this field description if the id is missing
    // from the layout.
    view = finder.findRequiredView(source, R.id.task_specific_container, "field 'mTaskC'");
    // castView converts the found view to the field's declared type, such as ViewGroup or
    // BrandingButton.
    target.mTaskC = finder.castView(view, R.id.task_specific_container, "field 'mTaskC'");
    view = finder.findRequiredView(source, R.id.btn3, "field 'mEditNoteBtn'");
    target.mEditNoteBtn = finder.castView(view, R.id.btn3, "field 'mEditNoteBtn'");
    view = finder.findRequiredView(source, R.id.btn2, "field 'mAddNoteBtn'");
    target.mAddNoteBtn = finder.castView(view, R.id.btn2, "field 'mAddNoteBtn'");
    view = finder.findRequiredView(source, R.id.btn1, "field 'mDoneBtn'");
    target.mDoneBtn = finder.castView(view, R.id.btn1, "field 'mDoneBtn'");
    view = finder.findRequiredView(source, R.id.button_bar, "field 'mButtonBar'");
    target.mButtonBar = finder.castView(view, R.id.button_bar, "field 'mButtonBar'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields drops the fragment's references to views from a layout that is no longer
    // in use.
    target.mTaskC = null;
    target.mEditNoteBtn = null;
    target.mAddNoteBtn = null;
    target.mDoneBtn = null;
    target.mButtonBar = null;
  }
}
