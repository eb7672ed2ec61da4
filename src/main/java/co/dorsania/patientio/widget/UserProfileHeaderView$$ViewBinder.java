/*
 * Binds the three views of a UserProfileHeaderView from its inflated layout, by id, into the
 * target's package-visible fields, and clears them again on unbind.
 */
package co.dorsania.patientio.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class UserProfileHeaderView$$ViewBinder<T extends UserProfileHeaderView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing and castView converts the view to the field's
    // type; the quoted field name is used in their error messages.
    view = finder.findRequiredView(source, R.id.user_profile_image_view, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.user_profile_image_view, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.user_profile_name_text, "field 'mNameTextView'");
    target.mNameTextView = finder.castView(view, R.id.user_profile_name_text, "field 'mNameTextView'");
    view = finder.findRequiredView(source, R.id.user_profile_email_text, "field 'mEmailAddressTextView'");
    target.mEmailAddressTextView = finder.castView(view, R.id.user_profile_email_text, "field 'mEmailAddressTextView'");
  }

  /**
   * Nulls each field so the target no longer holds the views after unbinding.
   */
  @Override
  public void unbind(T target) {
    target.mImageView = null;
    target.mNameTextView = null;
    target.mEmailAddressTextView = null;
  }
}
