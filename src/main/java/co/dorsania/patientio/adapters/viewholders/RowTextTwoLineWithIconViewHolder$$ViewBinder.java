/*
 * Binds the four views of a RowTextTwoLineWithIconViewHolder row by id and clears them again: bind
 * looks up each required view in source and casts it to the field's type, and unbind nulls the
 * same four fields so the holder drops its view references.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowTextTwoLineWithIconViewHolder$$ViewBinder<T extends RowTextTwoLineWithIconViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The string passed with each id names the target field, so ButterKnife's error says which field
   * failed when a view is missing or has the wrong type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text1, "field 'mTextOne'");
    target.mTextOne = finder.castView(view, R.id.text1, "field 'mTextOne'");
    view = finder.findRequiredView(source, R.id.text2, "field 'mTextTwo'");
    target.mTextTwo = finder.castView(view, R.id.text2, "field 'mTextTwo'");
    view = finder.findRequiredView(source, R.id.icon, "field 'mImageOne'");
    target.mImageOne = finder.castView(view, R.id.icon, "field 'mImageOne'");
    view = finder.findRequiredView(source, R.id.icon2, "field 'mImageTwo'");
    target.mImageTwo = finder.castView(view, R.id.icon2, "field 'mImageTwo'");
  }

  /**
   * Must stay in step with bind: every field assigned there is reset here.
   */
  @Override public void unbind(T target) {
    target.mTextOne = null;
    target.mTextTwo = null;
    target.mImageOne = null;
    target.mImageTwo = null;
  }
}
