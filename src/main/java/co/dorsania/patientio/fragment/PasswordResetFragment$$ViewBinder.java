/*
 * Binds the password-reset fragment's email field and reset button to views found in the given
 * source, and clears both references on unbind so the fragment no longer holds those views.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingEditText;
import co.dorsania.patientio.branding.ui.BrandingTextView;

public class PasswordResetFragment$$ViewBinder<T extends co.dorsania.patientio.fragment.PasswordResetFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted field name is used in that
    // failure message.
    view = (View) finder.findRequiredView(source, R.id.email_edittext, "field 'mEmailEt'");
    target.mEmailEt = (BrandingEditText) finder.castView(view, R.id.email_edittext, "field 'mEmailEt'");
    view = (View) finder.findRequiredView(source, R.id.reset_button, "field 'mResetButton'");
    target.mResetButton = (BrandingTextView) finder.castView(view, R.id.reset_button, "field 'mResetButton'");
  }

  @Override public void unbind(T target) {
    target.mEmailEt = null;
    target.mResetButton = null;
  }
}
