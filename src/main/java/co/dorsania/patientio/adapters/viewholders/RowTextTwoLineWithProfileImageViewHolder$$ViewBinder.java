/*
 * Binds the profile image and the two text views of a RowTextTwoLineWithProfileImageViewHolder row
 * by id, casting each to its field's type, and nulls all three fields on unbind.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingTextView;
import co.dorsania.patientio.widget.CircleImageViewLoader;

public class RowTextTwoLineWithProfileImageViewHolder$$ViewBinder<T extends RowTextTwoLineWithProfileImageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The image is looked up under the framework id android.R.id.icon, not the app's R.id.icon, so
    // the row layout must use that id.
    view = finder.findRequiredView(source, android.R.id.icon, "field 'mProfileImageView'");
    target.mProfileImageView = finder.castView(view, android.R.id.icon, "field 'mProfileImageView'");
    view = finder.findRequiredView(source, R.id.text1, "field 'mUserNameTv'");
    target.mUserNameTv = finder.castView(view, R.id.text1, "field 'mUserNameTv'");
    view = finder.findRequiredView(source, R.id.text2, "field 'mEmailAddressTv'");
    target.mEmailAddressTv = finder.castView(view, R.id.text2, "field 'mEmailAddressTv'");
  }

  /**
   * Clears exactly the fields set in bind.
   */
  @Override public void unbind(T target) {
    target.mProfileImageView = null;
    target.mUserNameTv = null;
    target.mEmailAddressTv = null;
  }
}
