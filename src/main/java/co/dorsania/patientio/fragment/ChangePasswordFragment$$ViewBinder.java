/*
 * Binds the three password MaterialEditText fields of a ChangePasswordFragment to views in the
 * inflated layout, and clears them again. bind must run before the fields are read, and after
 * unbind they are null.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

import com.rengwuxian.materialedittext.MaterialEditText;

public class ChangePasswordFragment$$ViewBinder<T extends co.dorsania.patientio.fragment.ChangePasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required. The quoted field description is what ButterKnife reports if the id
    // is missing from source, and castView then assigns the found view to the target field.
    view = finder.findRequiredView(source, R.id.current_password_edittext, "field 'mCurrentPasswordEditText'");
    target.mCurrentPasswordEditText = finder.castView(view, R.id.current_password_edittext, "field 'mCurrentPasswordEditText'");
    view = finder.findRequiredView(source, R.id.new_password_edittext, "field 'mNewPasswordEditText'");
    target.mNewPasswordEditText = finder.castView(view, R.id.new_password_edittext, "field 'mNewPasswordEditText'");
    view = finder.findRequiredView(source, R.id.confirm_password_edittext, "field 'mConfirmPasswordEditText'");
    target.mConfirmPasswordEditText = finder.castView(view, R.id.confirm_password_edittext, "field 'mConfirmPasswordEditText'");
  }

  @Override
  public void unbind(T target) {
    target.mCurrentPasswordEditText = null;
    target.mNewPasswordEditText = null;
    target.mConfirmPasswordEditText = null;
  }
}
