/*
 * Copies the single checked text view at text1 into the holder's field, and nulls it on unbind.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingCheckedTextView;

public class RowCheckedTextViewHolder$$ViewBinder<T extends RowCheckedTextViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing text1, or one that is not a BrandingCheckedTextView, makes bind fail with the
    // quoted field name.
    view = finder.findRequiredView(source, R.id.text1, "field 'mCheckedTextView'");
    target.mCheckedTextView = finder.castView(view, R.id.text1, "field 'mCheckedTextView'");
  }

  @Override public void unbind(T target) {
    target.mCheckedTextView = null;
  }
}
