/*
 * Binds the two views of RecyclerViewStatesFragment.DefaultEmptyView for ButterKnife and nulls
 * them on unbind. The lookups run against whatever view is passed to bindEmptyView, which is the
 * fragment's empty container.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RecyclerViewStatesFragment$DefaultEmptyView$$ViewBinder<T extends RecyclerViewStatesFragment.DefaultEmptyView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The empty message and image live under ids named no_data_loading_*. Both ids are required,
    // so a custom empty layout used with DefaultEmptyView must contain them.
    view = finder.findRequiredView(source, R.id.no_data_loading_message, "field 'mNoDataEmptyMessage'");
    target.mNoDataEmptyMessage = finder.castView(view, R.id.no_data_loading_message, "field 'mNoDataEmptyMessage'");
    view = finder.findRequiredView(source, R.id.no_data_loading_image_view, "field 'mNoDataImageView'");
    target.mNoDataImageView = finder.castView(view, R.id.no_data_loading_image_view, "field 'mNoDataImageView'");
  }

  @Override
  public void unbind(T target) {
    target.mNoDataEmptyMessage = null;
    target.mNoDataImageView = null;
  }
}
