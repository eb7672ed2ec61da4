/*
 * Binds the one text view of a single-line row holder from the platform id android.R.id.text1, and
 * clears it on unbind.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class RowTextOneLineViewHolder$$ViewBinder<T extends co.dorsania.patientio.adapters.viewholders.RowTextOneLineViewHolder> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    // This is the framework id, not the app's R.id.text1, so the layout must declare
    // @android:id/text1.
    view = finder.findRequiredView(source, android.R.id.text1, "field 'mTextOne'");
    target.mTextOne = finder.castView(view, android.R.id.text1, "field 'mTextOne'");
  }

  @Override
  public void unbind(T target) {
    target.mTextOne = null;
  }
}
