/*
 * Binds the header row's BrandingTextView, found under the app's text1 id, into the holder and
 * clears it on unbind.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingTextView;

public class RowHeaderViewHolder$$ViewBinder<T extends RowHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws an exception naming mTextView if text1 is missing or is not a BrandingTextView.
    view = finder.findRequiredView(source, R.id.text1, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.text1, "field 'mTextView'");
  }

  @Override public void unbind(T target) {
    target.mTextView = null;
  }
}
