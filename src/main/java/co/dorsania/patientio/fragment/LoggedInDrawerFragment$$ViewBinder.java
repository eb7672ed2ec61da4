/*
 * Binds the drawer fragment's recycler view and version text from a layout source by resource id,
 * casting each to its field type, and clears both fields again on unbind.
 */
package co.dorsania.patientio.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class LoggedInDrawerFragment$$ViewBinder<T extends LoggedInDrawerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field text only labels the error ButterKnife raises when a required id is missing
    // from the layout.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.version_tv, "field 'mVersionTv'");
    target.mVersionTv = finder.castView(view, R.id.version_tv, "field 'mVersionTv'");
  }

  /**
   * Nulling both fields drops the fragment's references to the inflated views.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mVersionTv = null;
  }
}
