/*
 * Fills an organization row holder's image view and contact container from its source view, and
 * clears them again. bind looks up each id as required and casts it to the field's type. unbind
 * sets both fields to null so the holder no longer keeps those views.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import co.dorsania.patientio.R;

public class RowOrganizationImageViewHolder$$ViewBinder<T extends co.dorsania.patientio.adapters.viewholders.RowOrganizationImageViewHolder> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    // A required lookup: if the layout lacks organization_image_view, bind fails with an exception
    // instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.organization_image_view, "field 'mOrganizationImageView'");
    target.mOrganizationImageView = finder.castView(view, R.id.organization_image_view, "field 'mOrganizationImageView'");
    view = finder.findRequiredView(source, R.id.contact_organization_container, "field 'mContactOrganizationContainer'");
    target.mContactOrganizationContainer = finder.castView(view, R.id.contact_organization_container, "field 'mContactOrganizationContainer'");
  }

  @Override
  public void unbind(T target) {
    target.mOrganizationImageView = null;
    target.mContactOrganizationContainer = null;
  }
}
