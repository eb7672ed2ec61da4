/*
 * Screen where the user enters an access code, which must have at least four characters, and asks
 * the session for the matching sponsor. Submitting shows a cancellable progress dialog and routes
 * the request through Core.locker() under one fixed key. This lets onResume subscribe again to a
 * pending request after onPause cancelled the local subscription. A successful reply stores the
 * sponsor, reduces the patient's sponsor ids to that one and calls onFormSubmit, while a failure
 * shows an error dialog. The typed code goes into saved state and takes priority over the launch
 * arguments.
 */
package co.dorsania.patientio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.SignupActivity;
import co.dorsania.patientio.branding.BrandingManager;
import co.dorsania.patientio.branding.ui.BrandingEditText;
import co.dorsania.patientio.branding.ui.BrandingTextView;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.utils.ThrowableUtils;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.server.ServiceError;
import co.dorsania.patientio.util.ArgUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class AuthorizationCodeManualFragment extends AuthorizationCodeBaseFragment {

    @Bind(R.id.authorization_code_edit_text)
    BrandingEditText mAuthorizationCodeBrandingEditText;

    @Bind(R.id.continue_btn)
    BrandingTextView mContinueButton;

    /**
     * The dialog currently shown for a pending request, or null; the cancel listener and both
     * result handlers compare against it and clear it.
     */
    private ProgressBarDialogFragment mProgressBarDialogFragment;
    /**
     * The single live subscription to the sponsor request; every new subscribe and every pause
     * unsubscribes it first.
     */
    private Subscription mAuthCodeSub;
    private final static String FRAGMENT_TAG_DIALOG_AUTH_CODE_ERROR = "FRAGMENT_TAG_DIALOG_AUTH_CODE_ERROR";
    private final static String FRAGMENT_TAG_DIALOG_REQUESTING_SPONSOR = "FRAGMENT_TAG_DIALOG_REQUESTING_SPONSOR";

    //cancels the pending request when the current progress dialog is cancelled
    private ProgressBarDialogFragment.OnCancelListener mProgressBarDialogCancelListener = new ProgressBarDialogFragment.OnCancelListener() {
        @Override
        public void onCancel(ProgressBarDialogFragment pBarDialogFragment) {
            // Only the dialog this fragment last tracked may cancel the request, so a cancel from
            // an older dialog instance leaves the current subscription running.
            if (pBarDialogFragment == mProgressBarDialogFragment) {
                cancelSub(mAuthCodeSub);
                mProgressBarDialogFragment = null;
            }
        }
    };

    /**
     * Stores the given code in the arguments so onCreateView can prefill the field when no saved
     * state exists.
     */
    public static AuthorizationCodeManualFragment createInstance(String accessCode) {
        AuthorizationCodeManualFragment authorizationCodeManualFragment = new AuthorizationCodeManualFragment();
        Bundle bundle = new Bundle();
        ArgUtils.addAccessCode(bundle, accessCode);
        authorizationCodeManualFragment.setArguments(bundle);
        return authorizationCodeManualFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        View view = inflater.inflate(R.layout.fragment_authorization_code, container, false);
        ButterKnife.bind(this, view);
        if (getResources().getBoolean(R.bool.disableWelcomeScreenBranding)) {
            BrandingManager.reset();
        }

        // After recreation the child manager may still hold the progress dialog under its tag, so
        // it is tracked again and given this instance's listener; cancelling it then still stops
        // the request.
        if (getChildFragmentManager() != null) {
            mProgressBarDialogFragment = (ProgressBarDialogFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DIALOG_REQUESTING_SPONSOR);
            if (mProgressBarDialogFragment != null) {
                mProgressBarDialogFragment.setOnCancelListener(mProgressBarDialogCancelListener);
            }
        }

        mContinueButton.setOnClickListener(v -> ((SignupActivity) getActivity()).onNextPressed());

        // Saved state wins over launch arguments, so text typed before a rotation replaces the
        // prefilled code; a code missing from either falls back to an empty field.
        String accessCode = "";
        if (savedInstance != null) {
            accessCode = ArgUtils.getAccessCode(savedInstance).or("");
        } else if (getArguments() != null) {
            accessCode = ArgUtils.getAccessCode(getArguments()).or("");
        }

        mAuthorizationCodeBrandingEditText.setText(accessCode);
        // Any editor action, whatever its id, submits the form and is reported as handled by
        // returning true.
        mAuthorizationCodeBrandingEditText.setOnEditorActionListener((v, actionId, event) -> {
            submitForm();
            return true;
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        //cancel current subscription; drop the locked observable only when finishing
        cancelSub(mAuthCodeSub);
        // Keeping the keyed request on an ordinary pause or rotation lets onResume subscribe to it
        // again instead of sending a new one.
        if (getActivity() != null && getActivity().isFinishing())
            Core.locker().cancel("KEY_AUTHORIZATION_CODE_FRAGMENT");

        //hide keyboard if needed
        if (getActivity() != null && mAuthorizationCodeBrandingEditText != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(mAuthorizationCodeBrandingEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //check if there is a subscription locked

        if (Core.locker().hasKey("KEY_AUTHORIZATION_CODE_FRAGMENT")) {
            subscribeToSponsorObservable(Core.locker().<Sponsor>resume("KEY_AUTHORIZATION_CODE_FRAGMENT"));
        } else if (getActivity() != null && getResources() != null && mAuthorizationCodeBrandingEditText != null) {
            //show keyboard with a delay
            mAuthorizationCodeBrandingEditText.postDelayed(() -> {
                // The view or activity may be gone once the delay, read from the openKeyboardDelay
                // resource, has elapsed, so both are checked again.
                if (getActivity() != null && mAuthorizationCodeBrandingEditText != null) {
                    mAuthorizationCodeBrandingEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.showSoftInput(mAuthorizationCodeBrandingEditText, 0);
                }
            }, getResources().getInteger(R.integer.openKeyboardDelay));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current text under the same key the arguments use, and onCreateView reads this
        // key first.
        ArgUtils.addAccessCode(outState, getAuthorizationCode());
    }

    @Override
    public String validateForm() {
        assert (getActivity() != null);
        String errorMsg = null;
        // A code shorter than four characters yields the invalid-code message: "abc" fails while
        // "abcd" returns null, and no other content check is made.
        if (getAuthorizationCode().length() < 4)
            errorMsg = getResources().getString(R.string.S_Access_Code_Invalid_MESSAGE);

        return errorMsg;
    }

    @Override
    public void doSubmitForm() {
        //cancel other observable that might be locked (only save one at the time)
        Core.locker().cancel("KEY_AUTHORIZATION_CODE_FRAGMENT");
        // The dialog is created and tracked before subscribing, so the success and error handlers
        // find it and can dismiss it.
        if (getChildFragmentManager() != null) {
            mProgressBarDialogFragment = ProgressBarDialogFragment.newInstance(getResources().getString(R.string.S_Validating_access_code_DOT));
            mProgressBarDialogFragment.setOnCancelListener(mProgressBarDialogCancelListener);
            mProgressBarDialogFragment.show(getChildFragmentManager(), FRAGMENT_TAG_DIALOG_REQUESTING_SPONSOR);
        }

        //fetch the sponsor for the access code
        Observable<Sponsor> sponsorObservable = Core.session().fetchSponsorForAuthorizationCode(getAuthorizationCode())
                .onErrorResumeNext(throwable -> Observable.<Sponsor>error(throwable));
        //lock observable so it survives orientation change
        subscribeToSponsorObservable(Core.locker().observe("KEY_AUTHORIZATION_CODE_FRAGMENT", sponsorObservable));
    }

    /**
     * Used both for a new request from doSubmitForm and for a keyed request resumed in onResume;
     * unsubscribing the previous subscription first keeps at most one handler attached.
     */
    private void subscribeToSponsorObservable(Observable<Sponsor> sponsorObservable) {
        //cancel authorization code existing subscription if available
        cancelSub(mAuthCodeSub);
        // Results are delivered on the main thread because both handlers touch views, dialogs and
        // the fragment manager.
        mAuthCodeSub = sponsorObservable.
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(sponsor -> {
                            if (mProgressBarDialogFragment != null) {
                                mProgressBarDialogFragment.dismiss();
                                mProgressBarDialogFragment = null;
                            }
                            setSponsor(sponsor);
                            // The patient ends up with exactly one sponsor id, the returned
                            // sponsor's, which replaces any earlier list.
                            List<String> sponsorIds = new ArrayList<>();
                            sponsorIds.add(sponsor.getSponsorId());
                            mPatient.setSponsorIds(sponsorIds);
                            //only the sponsor id is kept
                            mPatient.setCarePlanIds(null);
                            mPatient.setCategoryIds(null);
                            mPatient.setOrganizationId(null);
                            onFormSubmit();
                        },
                        throwable -> {

                            if (mProgressBarDialogFragment != null) {
                                mProgressBarDialogFragment.dismiss();
                                mProgressBarDialogFragment = null;
                            }

                            if (getChildFragmentManager() != null) {
                                ServiceError error = ServerUtils.serviceErrorForThrowable(throwable);
                                // An HTTP 400 whose service error has an empty description is
                                // shown as the invalid access code message; a 400 with its own
                                // description, or any other status, keeps that description.
                                if (error != null && TextUtils.isEmpty(error.getErrorDescription())
                                        && ThrowableUtils.throwableIsHttpCode(throwable, 400)) {
                                    error.setErrorDescription(Core.context().getString(R.string.S_Access_Code_Invalid_MESSAGE));
                                }

                                // If serviceErrorForThrowable returns null, the throwable's own message is shown.
                                ErrorDialogFragment frag = ErrorDialogFragment.newInstance(error != null
                                        ? error.getLocalizedMessage() : throwable.getLocalizedMessage());
                                frag.show(getChildFragmentManager(), FRAGMENT_TAG_DIALOG_AUTH_CODE_ERROR);
                            }

                        }
                );
    }

    //unsubscribe specified subscription if still active
    private void cancelSub(Subscription sub) {
        // Skips a subscription that is null or already unsubscribed, so it can be called
        // repeatedly.
        if (sub != null && !sub.isUnsubscribed())
            sub.unsubscribe();
    }

    @Override
    public String getAuthorizationCode() {
        // Returns an empty string instead of null when the field is unbound or has no text, so the
        // length check and saved state always get a string.
        return mAuthorizationCodeBrandingEditText != null && mAuthorizationCodeBrandingEditText.getText() != null
                ? mAuthorizationCodeBrandingEditText.getText().toString()
                : "";
    }

}
