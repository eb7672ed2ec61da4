/*
 * Connects a LoginFragment's five login-screen fields (forgot-password text, username and password
 * inputs, remember-me toggle, login button) to views found by resource id, and clears them again.
 * bind must run before the fragment uses these fields; unbind nulls the same five, after which
 * they must not be touched.
 */
package co.dorsania.patientio.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingCheckedTextView;
import co.dorsania.patientio.branding.ui.BrandingEditText;
import co.dorsania.patientio.branding.ui.BrandingTextView;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails rather than returning null if the id is absent from source,
   * and the quoted description names the field in the error.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.forgot_password_text, "field 'mForgotPasswordText'");
    // castView converts the found View to the target field's declared type.
    target.mForgotPasswordText = finder.castView(view, R.id.forgot_password_text, "field 'mForgotPasswordText'");
    view = finder.findRequiredView(source, R.id.username_edittext, "field 'mUserNameBrandingEditText'");
    target.mUserNameBrandingEditText = finder.castView(view, R.id.username_edittext, "field 'mUserNameBrandingEditText'");
    view = finder.findRequiredView(source, R.id.password_edittext, "field 'mPasswordBrandingEditText'");
    target.mPasswordBrandingEditText = finder.castView(view, R.id.password_edittext, "field 'mPasswordBrandingEditText'");
    view = finder.findRequiredView(source, R.id.remember_me_checked_text, "field 'mRememberMeCheckedText'");
    target.mRememberMeCheckedText = finder.castView(view, R.id.remember_me_checked_text, "field 'mRememberMeCheckedText'");
    view = finder.findRequiredView(source, R.id.login_button, "field 'mLoginButton'");
    target.mLoginButton = finder.castView(view, R.id.login_button, "field 'mLoginButton'");
  }

  /**
   * Nulling the fields drops the fragment's references to views from a layout it no longer shows.
   */
  @Override public void unbind(T target) {
    target.mForgotPasswordText = null;
    target.mUserNameBrandingEditText = null;
    target.mPasswordBrandingEditText = null;
    target.mRememberMeCheckedText = null;
    target.mLoginButton = null;
  }
}
