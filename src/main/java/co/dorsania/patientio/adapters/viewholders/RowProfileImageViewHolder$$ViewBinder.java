/*
 * Binds a profile row holder's four views (image, name text, gender/age text and contact
 * container) from the source view. Each is looked up as required and cast to the field's declared
 * type. unbind nulls all four so a released holder drops its view references.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import co.dorsania.patientio.R;

public class RowProfileImageViewHolder$$ViewBinder<T extends co.dorsania.patientio.adapters.viewholders.RowProfileImageViewHolder> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    // The cast must match the declared field types, so profile_image_view has to be a
    // CircleImageViewLoader and both text ids have to be BrandingTextViews.
    view = finder.findRequiredView(source, R.id.profile_image_view, "field 'mProfileImageView'");
    target.mProfileImageView = finder.castView(view, R.id.profile_image_view, "field 'mProfileImageView'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'mNameTextView'");
    target.mNameTextView = finder.castView(view, R.id.name_tv, "field 'mNameTextView'");
    view = finder.findRequiredView(source, R.id.gender_age_tv, "field 'mGenderAgeTextView'");
    target.mGenderAgeTextView = finder.castView(view, R.id.gender_age_tv, "field 'mGenderAgeTextView'");
    // The container is cast to LinearLayout, so any other kind of ViewGroup under this id fails at
    // bind time.
    view = finder.findRequiredView(source, R.id.contact_user_container, "field 'mContactUserContainer'");
    target.mContactUserContainer = finder.castView(view, R.id.contact_user_container, "field 'mContactUserContainer'");
  }

  @Override
  public void unbind(T target) {
    // After unbind, any access to these fields throws NullPointerException until bind runs again.
    target.mProfileImageView = null;
    target.mNameTextView = null;
    target.mGenderAgeTextView = null;
    target.mContactUserContainer = null;
  }
}
