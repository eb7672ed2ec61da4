/*
 * Binds the five views that CarePlanInfoFragment marks with @Bind to its layout ids, and clears
 * them again. bind finds each id in the source through the finder, which requires the view to
 * exist, and casts it to the field's type. unbind sets the same fields back to null, so the
 * fragment holds no views once it is unbound.
 */
package co.dorsania.patientio.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.widget.PromptSpinner;

@SuppressWarnings("ALL")
public class CarePlanInfoFragment$$ViewBinder<T extends CarePlanInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.care_plan_info_clinic, "field 'mOrganizationSpinner'");
    target.mOrganizationSpinner = finder.castView(view, R.id.care_plan_info_clinic, "field 'mOrganizationSpinner'");
    view = finder.findRequiredView(source, R.id.care_plan_info_condition, "field 'mCategorySpinner'");
    target.mCategorySpinner = finder.castView(view, R.id.care_plan_info_condition, "field 'mCategorySpinner'");
    view = finder.findRequiredView(source, R.id.care_plan_info_treatment, "field 'mCarePlanSpinner'");
    target.mCarePlanSpinner = finder.castView(view, R.id.care_plan_info_treatment, "field 'mCarePlanSpinner'");
    view = finder.findRequiredView(source, R.id.care_plan_info_last_treatment_day, "field 'mAppointmentsSpinner'");
    target.mAppointmentsSpinner = finder.castView(view, R.id.care_plan_info_last_treatment_day, "field 'mAppointmentsSpinner'");
    view = finder.findRequiredView(source, R.id.done_btn, "field 'mDoneButton'");
    target.mDoneButton = finder.castView(view, R.id.done_btn, "field 'mDoneButton'");
  }

  @Override public void unbind(T target) {
    target.mOrganizationSpinner = null;
    target.mCategorySpinner = null;
    target.mCarePlanSpinner = null;
    target.mAppointmentsSpinner = null;
    target.mDoneButton = null;
  }
}
