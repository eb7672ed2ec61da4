/*
 * ButterKnife binder for WelcomeActivity: bind looks up each of five views by id in the source and
 * assigns it, cast to the field's type, to the matching field of the target, and unbind sets the
 * same five fields back to null.
 */
package co.dorsania.patientio.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingTextView;

public class WelcomeActivity$$ViewBinder<T extends co.dorsania.patientio.activity.WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, and the string names the
    // field in that failure message.
    view = finder.findRequiredView(source, R.id.root_container, "field 'mRootC'");
    target.mRootC = finder.castView(view, R.id.root_container, "field 'mRootC'");
    view = finder.findRequiredView(source, R.id.welcome_logo, "field 'mWelcomeLogo'");
    target.mWelcomeLogo = finder.castView(view, R.id.welcome_logo, "field 'mWelcomeLogo'");
    view = finder.findRequiredView(source, R.id.welcome_tv, "field 'mWelcomeTv'");
    target.mWelcomeTv = finder.castView(view, R.id.welcome_tv, "field 'mWelcomeTv'");
    view = finder.findRequiredView(source, R.id.login_button, "field 'mLoginButton'");
    target.mLoginButton = finder.castView(view, R.id.login_button, "field 'mLoginButton'");
    view = finder.findRequiredView(source, R.id.create_account_tv, "field 'mSignUpTv'");
    target.mSignUpTv = finder.castView(view, R.id.create_account_tv, "field 'mSignUpTv'");
  }

  /**
   * Clearing the fields drops the activity's references to the bound views.
   */
  @Override public void unbind(T target) {
    target.mRootC = null;
    target.mWelcomeLogo = null;
    target.mWelcomeTv = null;
    target.mLoginButton = null;
    target.mSignUpTv = null;
  }
}
