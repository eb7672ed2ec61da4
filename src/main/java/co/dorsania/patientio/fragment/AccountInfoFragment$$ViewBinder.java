/*
 * Wires the views of the account-info layout into the fields of an AccountInfoFragment and clears
 * them again. bind looks up each view by its resource id inside the given source through the
 * ButterKnife Finder, casts it to the field's declared type and stores it on the target. unbind
 * sets the same sixteen fields back to null. The fragment may touch these fields only after bind
 * has run, and must expect them to be null once unbind has run.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

/**
 * T is bounded by AccountInfoFragment, so one binder serves that fragment and any subclass of it,
 * because it writes only fields declared on AccountInfoFragment.
 */
public class AccountInfoFragment$$ViewBinder<T extends co.dorsania.patientio.fragment.AccountInfoFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * The source is the object searched for the views, here the layout inflated in the fragment's
     * onCreateView. findRequiredView fails instead of returning null when an id is missing, and
     * the quoted field name is used in that error.
     */
    @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The one local view is reused for every lookup; each find and cast pair stands alone, so
        // the pairs can be reordered freely.
        view = finder.findRequiredView(source, R.id.user_photo_button, "field 'mPhotoButton'");
        // castView converts the view to the declared field type. If the layout uses a widget that
        // does not match the field type, it fails here and names the id and the field.
        target.mPhotoButton = finder.castView(view, R.id.user_photo_button, "field 'mPhotoButton'");
        view = finder.findRequiredView(source, R.id.account_info_container, "field 'mAccountInfoContainer'");
        target.mAccountInfoContainer = finder.castView(view, R.id.account_info_container, "field 'mAccountInfoContainer'");
        view = finder.findRequiredView(source, R.id.account_login_text, "field 'mAccountLoginText'");
        target.mAccountLoginText = finder.castView(view, R.id.account_login_text, "field 'mAccountLoginText'");
        view = finder.findRequiredView(source, R.id.email_edittext_container, "field 'mEmailAddressEditTextContainer'");
        target.mEmailAddressEditTextContainer = finder.castView(view, R.id.email_edittext_container, "field 'mEmailAddressEditTextContainer'");
        view = finder.findRequiredView(source, R.id.email_edittext, "field 'mEmailAddressEditText'");
        target.mEmailAddressEditText = finder.castView(view, R.id.email_edittext, "field 'mEmailAddressEditText'");
        view = finder.findRequiredView(source, R.id.password_edittext, "field 'mPasswordEditText'");
        target.mPasswordEditText = finder.castView(view, R.id.password_edittext, "field 'mPasswordEditText'");
        view = finder.findRequiredView(source, R.id.confirm_password_edittext, "field 'mConfirmPasswordEditText'");
        target.mConfirmPasswordEditText = finder.castView(view, R.id.confirm_password_edittext, "field 'mConfirmPasswordEditText'");
        view = finder.findRequiredView(source, R.id.profile_info_text, "field 'mProfileInfoText'");
        target.mProfileInfoText = finder.castView(view, R.id.profile_info_text, "field 'mProfileInfoText'");
        view = finder.findRequiredView(source, R.id.first_name_edittext, "field 'mFirstNameEditText'");
        target.mFirstNameEditText = finder.castView(view, R.id.first_name_edittext, "field 'mFirstNameEditText'");
        view = finder.findRequiredView(source, R.id.last_name_edittext, "field 'mLastNameEditText'");
        target.mLastNameEditText = finder.castView(view, R.id.last_name_edittext, "field 'mLastNameEditText'");
        view = finder.findRequiredView(source, R.id.sex_spinner, "field 'mSexSpinner'");
        target.mSexSpinner = finder.castView(view, R.id.sex_spinner, "field 'mSexSpinner'");
        view = finder.findRequiredView(source, R.id.birth_date_spinner, "field 'mDateOfBirthSpinner'");
        target.mDateOfBirthSpinner = finder.castView(view, R.id.birth_date_spinner, "field 'mDateOfBirthSpinner'");
        view = finder.findRequiredView(source, R.id.phone_number_edittext, "field 'mPhoneNumberEditText'");
        target.mPhoneNumberEditText = finder.castView(view, R.id.phone_number_edittext, "field 'mPhoneNumberEditText'");
        // btn2 feeds mSecondaryButton and btn1 feeds mPrimaryButton, so the ids and the field
        // names are not in matching order.
        view = finder.findRequiredView(source, R.id.btn2, "field 'mSecondaryButton'");
        target.mSecondaryButton = finder.castView(view, R.id.btn2, "field 'mSecondaryButton'");
        view = finder.findRequiredView(source, R.id.btn1, "field 'mPrimaryButton'");
        target.mPrimaryButton = finder.castView(view, R.id.btn1, "field 'mPrimaryButton'");
        view = finder.findRequiredView(source, R.id.button_bar, "field 'mButtonBar'");
        target.mButtonBar = finder.castView(view, R.id.button_bar, "field 'mButtonBar'");
    }

    /**
     * Nulls every field set in bind, in the same order. After this call, the fragment's view
     * fields are null, which is why code such as onPause checks a view field for null before using
     * it.
     */
    @Override public void unbind(T target) {
        target.mPhotoButton = null;
        target.mAccountInfoContainer = null;
        target.mAccountLoginText = null;
        target.mEmailAddressEditTextContainer = null;
        target.mEmailAddressEditText = null;
        target.mPasswordEditText = null;
        target.mConfirmPasswordEditText = null;
        target.mProfileInfoText = null;
        target.mFirstNameEditText = null;
        target.mLastNameEditText = null;
        target.mSexSpinner = null;
        target.mDateOfBirthSpinner = null;
        target.mPhoneNumberEditText = null;
        target.mSecondaryButton = null;
        target.mPrimaryButton = null;
        target.mButtonBar = null;
    }
}
