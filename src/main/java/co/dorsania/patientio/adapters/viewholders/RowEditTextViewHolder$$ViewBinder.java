/*
 * Binds the row's MaterialEditText, found under the platform edit id, into the holder and clears
 * it on unbind.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.rengwuxian.materialedittext.MaterialEditText;

public class RowEditTextViewHolder$$ViewBinder<T extends RowEditTextViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws an exception naming mMaterialEditText if the layout lacks that id or if the view
    // there is not a MaterialEditText.
    view = finder.findRequiredView(source, android.R.id.edit, "field 'mMaterialEditText'");
    target.mMaterialEditText = finder.castView(view, android.R.id.edit, "field 'mMaterialEditText'");
  }

  @Override public void unbind(T target) {
    target.mMaterialEditText = null;
  }
}
