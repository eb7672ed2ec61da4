/*
 * Copies the icon view of a two-line circle-icon row into its holder when ButterKnife binds that
 * holder, and clears it again on unbind.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.widget.CircleImageViewLoader;

public class RowCircleIconTwoLineViewHolder$$ViewBinder<T extends RowCircleIconTwoLineViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws an exception naming mIcon if the layout has no view with the platform icon id.
    view = finder.findRequiredView(source, android.R.id.icon, "field 'mIcon'");
    target.mIcon = finder.castView(view, android.R.id.icon, "field 'mIcon'");
  }

  /**
   * Nulling the field stops the holder from keeping the row's view after unbinding.
   */
  @Override public void unbind(T target) {
    target.mIcon = null;
  }
}
