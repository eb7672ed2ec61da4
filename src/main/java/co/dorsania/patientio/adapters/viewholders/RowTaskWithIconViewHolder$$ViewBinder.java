/*
 * Binds a task-with-icon row holder's container, icon and two text views, all as required lookups
 * cast to their field types, and nulls all four in unbind. Unlike the task base binder it extends
 * nothing and looks up no optional views.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import co.dorsania.patientio.R;

public class RowTaskWithIconViewHolder$$ViewBinder<T extends co.dorsania.patientio.adapters.viewholders.RowTaskWithIconViewHolder> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.row_container, "field 'mRowC'");
    target.mRowC = finder.castView(view, R.id.row_container, "field 'mRowC'");
    view = finder.findRequiredView(source, R.id.task_icon, "field 'mIcon'");
    target.mIcon = finder.castView(view, R.id.task_icon, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.text1, "field 'mTextOne'");
    target.mTextOne = finder.castView(view, R.id.text1, "field 'mTextOne'");
    // mTextTwo is package-private in the holder; this binder can still set it because it sits in
    // the same package.
    view = finder.findRequiredView(source, R.id.text2, "field 'mTextTwo'");
    target.mTextTwo = finder.castView(view, R.id.text2, "field 'mTextTwo'");
  }

  @Override
  public void unbind(T target) {
    target.mRowC = null;
    target.mIcon = null;
    target.mTextOne = null;
    target.mTextTwo = null;
  }
}
