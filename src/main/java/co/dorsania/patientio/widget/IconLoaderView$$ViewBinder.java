/*
 * Attaches the four view fields of an IconLoaderView to child views found by id under source, and
 * clears them again on unbind. Each lookup uses findRequiredView, so an id absent from the layout
 * is reported by the finder rather than left as null; castView then converts the found View to the
 * field's declared type.
 */
package co.dorsania.patientio.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class IconLoaderView$$ViewBinder<T extends IconLoaderView> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs when IconLoaderView's constructor calls ButterKnife.bind(this, this), so source is the
   * view itself and the ids are searched among the children it has just inflated.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root_container, "field 'mRootC'");
    target.mRootC = finder.castView(view, R.id.root_container, "field 'mRootC'");
    view = finder.findRequiredView(source, android.R.id.icon, "field 'mIconLoader'");
    target.mIconLoader = finder.castView(view, android.R.id.icon, "field 'mIconLoader'");
    view = finder.findRequiredView(source, R.id.text1, "field 'mTextOne'");
    target.mTextOne = finder.castView(view, R.id.text1, "field 'mTextOne'");
    view = finder.findRequiredView(source, android.R.id.text2, "field 'mTextTwo'");
    target.mTextTwo = finder.castView(view, android.R.id.text2, "field 'mTextTwo'");
  }

  /**
   * Only drops the four references; the target's subscriptions and other state are untouched.
   */
  @Override public void unbind(final T target) {
    target.mRootC = null;
    target.mIconLoader = null;
    target.mTextOne = null;
    target.mTextTwo = null;
  }
}
