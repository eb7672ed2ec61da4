/*
 * Connects the fragment's two widget fields to views in an inflated layout, and clears them again.
 * bind looks up each view by id and casts it to the field's type. It fails with the field name in
 * the message when a view is absent. unbind nulls both fields.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingEditText;
import co.dorsania.patientio.branding.ui.BrandingTextView;

public class AuthorizationCodeManualFragment$$ViewBinder<T extends AuthorizationCodeManualFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.authorization_code_edit_text, "field 'mAuthorizationCodeBrandingEditText'");
    target.mAuthorizationCodeBrandingEditText = (BrandingEditText) finder.castView(view, R.id.authorization_code_edit_text, "field 'mAuthorizationCodeBrandingEditText'");
    view = finder.findRequiredView(source, R.id.continue_btn, "field 'mContinueButton'");
    target.mContinueButton = (BrandingTextView) finder.castView(view, R.id.continue_btn, "field 'mContinueButton'");
  }

  /**
   * Nulling the fields lets the fragment's own null checks detect an unbound view.
   */
  @Override public void unbind(T target) {
    target.mAuthorizationCodeBrandingEditText = null;
    target.mContinueButton = null;
  }
}
