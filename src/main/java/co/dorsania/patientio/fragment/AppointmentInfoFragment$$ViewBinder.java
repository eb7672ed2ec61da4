/*
 * Connects the fragment's view fields to the views in an inflated layout, one field per layout id,
 * and later clears them. bind looks up each view in source and casts it to the field's declared
 * type; unbind sets the same seven fields back to null.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import butterknife.ButterKnife;

public class AppointmentInfoFragment$$ViewBinder<T extends AppointmentInfoFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required, so a layout that lacks any of these ids fails here, and
   * the quoted field name appears in that failure. The delete field takes btn2 and the save field
   * takes btn1.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, co.dorsania.patientio.R.id.task_title_tv, "field 'mTitleTv'");
    target.mTitleTv = finder.castView(view, co.dorsania.patientio.R.id.task_title_tv, "field 'mTitleTv'");
    view = finder.findRequiredView(source, co.dorsania.patientio.R.id.task_subtitle_tv, "field 'mSubTitleTv'");
    target.mSubTitleTv = finder.castView(view, co.dorsania.patientio.R.id.task_subtitle_tv, "field 'mSubTitleTv'");
    view = finder.findRequiredView(source, co.dorsania.patientio.R.id.date_picker, "field 'mDatePicker'");
    target.mDatePicker = finder.castView(view, co.dorsania.patientio.R.id.date_picker, "field 'mDatePicker'");
    view = finder.findRequiredView(source, co.dorsania.patientio.R.id.time_picker, "field 'mTimePicker'");
    target.mTimePicker = finder.castView(view, co.dorsania.patientio.R.id.time_picker, "field 'mTimePicker'");
    view = finder.findRequiredView(source, co.dorsania.patientio.R.id.button_bar, "field 'mButtonBar'");
    target.mButtonBar = finder.castView(view, co.dorsania.patientio.R.id.button_bar, "field 'mButtonBar'");
    view = finder.findRequiredView(source, co.dorsania.patientio.R.id.btn2, "field 'mDeleteButton'");
    target.mDeleteButton = finder.castView(view, co.dorsania.patientio.R.id.btn2, "field 'mDeleteButton'");
    view = finder.findRequiredView(source, co.dorsania.patientio.R.id.btn1, "field 'mSaveButton'");
    target.mSaveButton = finder.castView(view, co.dorsania.patientio.R.id.btn1, "field 'mSaveButton'");
  }

  /**
   * Drops every reference that bind set, so the fragment no longer holds views after its view is
   * gone.
   */
  @Override public void unbind(T target) {
    target.mTitleTv = null;
    target.mSubTitleTv = null;
    target.mDatePicker = null;
    target.mTimePicker = null;
    target.mButtonBar = null;
    target.mDeleteButton = null;
    target.mSaveButton = null;
  }
}
