/*
 * Binds two required text views and two optional ones, stamp and outcome. For the optional ids a
 * missing view leaves the field null instead of raising. unbind nulls all four.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import co.dorsania.patientio.R;

public class RowTextTwoLineTwoColumnViewHolder$$ViewBinder<T extends co.dorsania.patientio.adapters.viewholders.RowTextTwoLineTwoColumnViewHolder> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text1, "field 'mTextOne'");
    target.mTextOne = finder.castView(view, R.id.text1, "field 'mTextOne'");
    view = finder.findRequiredView(source, R.id.text2, "field 'mTextTwo'");
    target.mTextTwo = finder.castView(view, R.id.text2, "field 'mTextTwo'");
    // With a null view castView returns null, so layouts without stamp still bind; only a view
    // that is present but of the wrong type fails.
    view = finder.findOptionalView(source, R.id.stamp, null);
    target.mStamp = finder.castView(view, R.id.stamp, "field 'mStamp'");
    view = finder.findOptionalView(source, R.id.outcome, null);
    target.mOutcome = finder.castView(view, R.id.outcome, "field 'mOutcome'");
  }

  @Override
  public void unbind(T target) {
    target.mTextOne = null;
    target.mTextTwo = null;
    target.mStamp = null;
    target.mOutcome = null;
  }
}
