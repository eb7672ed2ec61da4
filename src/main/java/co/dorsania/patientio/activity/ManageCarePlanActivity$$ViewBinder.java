/*
 * Binds the activity's two container views by resource id onto its fields through the ButterKnife
 * finder, failing when either view is absent, and clears both fields again on unbind.
 */
package co.dorsania.patientio.activity;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class ManageCarePlanActivity$$ViewBinder<T extends co.dorsania.patientio.activity.ManageCarePlanActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.frag_container, "field 'mFragC'");
    target.mFragC = finder.castView(view, R.id.frag_container, "field 'mFragC'");
    view = finder.findRequiredView(source, R.id.loading_container, "field 'mLoadingC'");
    target.mLoadingC = finder.castView(view, R.id.loading_container, "field 'mLoadingC'");
  }

  /**
   * Only the field references are nulled here; the views themselves are left as they are.
   */
  @Override public void unbind(final T target) {
    target.mFragC = null;
    target.mLoadingC = null;
  }
}
