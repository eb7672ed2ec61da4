/*
 * Binds IconLoader's mLoader to the android.R.id.icon view and mTextView to the R.id.text1 view in
 * the source. ButterKnife's findRequiredView reports an error if either view is absent.
 */
package co.dorsania.patientio.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class IconLoader$$ViewBinder<T extends IconLoader> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.icon, "field 'mLoader'");
    target.mLoader = finder.castView(view, android.R.id.icon, "field 'mLoader'");
    view = finder.findRequiredView(source, R.id.text1, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.text1, "field 'mTextView'");
  }

  /**
   * Nulling both fields drops the view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.mLoader = null;
    target.mTextView = null;
  }
}
