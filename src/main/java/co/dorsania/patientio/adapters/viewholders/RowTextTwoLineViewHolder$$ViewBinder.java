/*
 * Binds two required text lines and an optional stamp view of a two-line row holder, then nulls
 * all three in unbind. It matches the two-column binder except that it has no outcome lookup.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import co.dorsania.patientio.R;

public class RowTextTwoLineViewHolder$$ViewBinder<T extends co.dorsania.patientio.adapters.viewholders.RowTextTwoLineViewHolder> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text1, "field 'mTextOne'");
    target.mTextOne = finder.castView(view, R.id.text1, "field 'mTextOne'");
    view = finder.findRequiredView(source, R.id.text2, "field 'mTextTwo'");
    target.mTextTwo = finder.castView(view, R.id.text2, "field 'mTextTwo'");
    // A missing stamp leaves the field null rather than failing bind.
    view = finder.findOptionalView(source, R.id.stamp, null);
    target.mStamp = finder.castView(view, R.id.stamp, "field 'mStamp'");
  }

  @Override
  public void unbind(T target) {
    target.mTextOne = null;
    target.mTextTwo = null;
    target.mStamp = null;
  }
}
