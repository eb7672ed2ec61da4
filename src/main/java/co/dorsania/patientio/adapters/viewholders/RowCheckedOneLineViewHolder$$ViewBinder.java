/*
 * Copies the container and checked text of a one-line checkable row into the holder's fields, and
 * clears them on unbind.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingCheckedTextView;

public class RowCheckedOneLineViewHolder$$ViewBinder<T extends RowCheckedOneLineViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The container needs only to be a ViewGroup here, but TrendsSettingsAdapter casts it to
    // LinearLayout and reads its first child as the checked text, so the layout must keep both of
    // those.
    view = finder.findRequiredView(source, R.id.checked_text_container, "field 'mCheckedTextC'");
    target.mCheckedTextC = finder.castView(view, R.id.checked_text_container, "field 'mCheckedTextC'");
    view = finder.findRequiredView(source, R.id.checked_text, "field 'mCheckedTextOne'");
    target.mCheckedTextOne = finder.castView(view, R.id.checked_text, "field 'mCheckedTextOne'");
  }

  @Override public void unbind(T target) {
    target.mCheckedTextC = null;
    target.mCheckedTextOne = null;
  }
}
