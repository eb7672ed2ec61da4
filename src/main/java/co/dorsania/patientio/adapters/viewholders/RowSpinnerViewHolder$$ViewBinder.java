/*
 * Connects the single Spinner of a spinner row holder to the spinner id in the source view on
 * bind, and clears it on unbind.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import co.dorsania.patientio.R;

public class RowSpinnerViewHolder$$ViewBinder<T extends co.dorsania.patientio.adapters.viewholders.RowSpinnerViewHolder> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.spinner, "field 'mSpinner'");
    // castView fails if the view under this id is not a Spinner.
    target.mSpinner = finder.castView(view, R.id.spinner, "field 'mSpinner'");
  }

  @Override
  public void unbind(T target) {
    target.mSpinner = null;
  }
}
