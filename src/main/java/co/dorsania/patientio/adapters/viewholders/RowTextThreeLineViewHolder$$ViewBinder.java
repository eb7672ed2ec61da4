/*
 * Binds the three text views of a three-line row holder (text1, text2 and text3), each required
 * and cast to TextView. unbind nulls all three so the holder releases them.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import co.dorsania.patientio.R;

public class RowTextThreeLineViewHolder$$ViewBinder<T extends co.dorsania.patientio.adapters.viewholders.RowTextThreeLineViewHolder> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text1, "field 'mTextOne'");
    target.mTextOne = finder.castView(view, R.id.text1, "field 'mTextOne'");
    view = finder.findRequiredView(source, R.id.text2, "field 'mTextTwo'");
    target.mTextTwo = finder.castView(view, R.id.text2, "field 'mTextTwo'");
    // A layout with only text1 and text2 fails here at bind time; the two-line holders in this
    // package never look up text3.
    view = finder.findRequiredView(source, R.id.text3, "field 'mTextThree'");
    target.mTextThree = finder.castView(view, R.id.text3, "field 'mTextThree'");
  }

  @Override
  public void unbind(T target) {
    target.mTextOne = null;
    target.mTextTwo = null;
    target.mTextThree = null;
  }
}
