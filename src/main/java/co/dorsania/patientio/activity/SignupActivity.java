/*
 * Runs sign-up as three FormFragment steps, shown one at a time under one tag: the authorization
 * code step, then CarePlanInfoFragment, then AccountInfoFragment. Each step's submit lands in
 * onFormSubmit, which takes the patient, sponsor and code that step produced and shows the next
 * step with them. The last step creates the patient on the server, logs in with the same email
 * address and password, and restarts the app at LauncherActivity. The patient, sponsor and code
 * survive recreation through the saved state.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.AccountInfoFragment;
import co.dorsania.patientio.fragment.AuthorizationCodeAutoFragment;
import co.dorsania.patientio.fragment.AuthorizationCodeBaseFragment;
import co.dorsania.patientio.fragment.AuthorizationCodeManualFragment;
import co.dorsania.patientio.fragment.CarePlanInfoFragment;
import co.dorsania.patientio.fragment.ErrorDialogFragment;
import co.dorsania.patientio.fragment.FormFragment;
import co.dorsania.patientio.fragment.ProgressBarDialogFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.provider.data.LoginStateManager;
import co.dorsania.patientio.sdk.model.Appointment;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.sdk.server.model.PatientCreateBindingModel;
import co.dorsania.patientio.server.ServerUtils;

import org.joda.time.DateTimeZone;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Signs a new patient up in steps: the sponsor's authorization code finds the sponsor, the care
 * information picks clinic and plan, the account information gives login and profile. The patient
 * is then created on the server and logged in.
 */
public class SignupActivity extends BaseActivity implements FormFragment.FormFragmentListener {

    private static final String EXTRA_NEW_PATIENT = "EXTRA_NEW_PATIENT";
    private static final String FTAG_STEP = "FTAG_STEP";
    private static final String FTAG_PROGRESS = "FTAG_PROGRESS";
    private static final String FTAG_ERROR = "FTAG_ERROR";
    private static final String STATE_PATIENT = "STATE_PATIENT";
    private static final String STATE_SPONSOR = "STATE_SPONSOR";
    private static final String STATE_AUTHORIZATION_CODE = "STATE_AUTHORIZATION_CODE";

    /**
     * The patient built up over the steps; each step hands back a User that replaces this one.
     */
    private User mPatient = new User();
    private Sponsor mSponsor;
    private String mAuthorizationCode;
    private boolean mIsNewPatient;
    private Subscription mSignupSub;

    /**
     * @param isNewPatient true for a patient the sponsor does not know yet, false for one the
     *                     sponsor already registered, who then gives fewer profile fields
     */
    public static Intent generateIntent(Context fromContext, boolean isNewPatient) {
        Intent intent = new Intent(fromContext, SignupActivity.class);
        intent.putExtra(EXTRA_NEW_PATIENT, isNewPatient);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of true treats an intent without the extra as a new patient.
        mIsNewPatient = getIntent().getBooleanExtra(EXTRA_NEW_PATIENT, true);
        // Set before the first step so its patient carries the device's time zone id; a restored
        // patient replaces this object below, with whatever zone it saved.
        mPatient.setTimeZoneId(DateTimeZone.getDefault().getID());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Recreation restores the three values and returns early; the step on screen comes back
        // through the fragment manager, and onAttachFragment sets its listener.
        if (savedInstanceState != null) {
            mPatient = savedInstanceState.getParcelable(STATE_PATIENT);
            mSponsor = savedInstanceState.getParcelable(STATE_SPONSOR);
            mAuthorizationCode = savedInstanceState.getString(STATE_AUTHORIZATION_CODE);
            return;
        }
        // With no stored default access code the manual step asks for one; with a stored code the
        // auto step starts from it, so an empty value leads to the manual step.
        String accessCode = Core.settings().getDefaultAccessCode().or("");
        AuthorizationCodeBaseFragment step = TextUtils.isEmpty(accessCode)
                ? AuthorizationCodeManualFragment.createInstance(accessCode)
                : AuthorizationCodeAutoFragment.createInstance(accessCode);
        step.setPatient(mPatient);
        // The first step is not on the back stack, so back from it leaves sign-up.
        showStep(step, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_PATIENT, mPatient);
        outState.putParcelable(STATE_SPONSOR, mSponsor);
        outState.putString(STATE_AUTHORIZATION_CODE, mAuthorizationCode);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Sets this activity as the form listener of every FormFragment that attaches, which
        // covers steps restored after recreation.
        super.onAttachFragment(fragment);
        if (fragment instanceof FormFragment) {
            ((FormFragment) fragment).setFormListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSignupSub != null) {
            mSignupSub.unsubscribe();
        }
    }

    @Override
    public boolean shouldBeLoggedIn() {
        return false;
    }

    /**
     * Submits the step on screen; it moves on when its form is valid.
     */
    public void onNextPressed() {
        // Does nothing when no step is shown or the tagged fragment is not a FormFragment.
        Fragment step = getSupportFragmentManager().findFragmentByTag(FTAG_STEP);
        if (step instanceof FormFragment) {
            ((FormFragment) step).submitForm();
        }
    }

    @Override
    public boolean shouldSubmitForm(FormFragment formFragment) {
        return true;
    }

    @Override
    public void onFormSubmit(FormFragment formFragment) {
        // Each step type leads to the next: code to care plan, care plan to account, account to
        // patient creation; any other form does nothing.
        if (formFragment instanceof AuthorizationCodeBaseFragment) {
            AuthorizationCodeBaseFragment codeStep = (AuthorizationCodeBaseFragment) formFragment;
            mSponsor = codeStep.getSponsor();
            mPatient = codeStep.getPatient();
            mAuthorizationCode = codeStep.getAuthorizationCode();
            CarePlanInfoFragment carePlanStep = new CarePlanInfoFragment();
            Bundle args = new Bundle();
            args.putParcelable(ARG_SPONSOR, mSponsor);
            args.putParcelable(ARG_PATIENT, mPatient);
            // The care plan step may set a first appointment, which createPatient later sends with
            // the new patient.
            args.putBoolean(CarePlanInfoFragment.ARG_ALLOW_SET_FIRST_APPOINTMENT, true);
            carePlanStep.setArguments(args);
            showStep(carePlanStep, true);
        } else if (formFragment instanceof CarePlanInfoFragment) {
            mPatient = ((CarePlanInfoFragment) formFragment).getPatient();
            AccountInfoFragment accountStep = AccountInfoFragment.newInstance(null, null, !mIsNewPatient);
            accountStep.getArguments().putParcelable(ARG_PATIENT, mPatient);
            showStep(accountStep, true);
        } else if (formFragment instanceof AccountInfoFragment) {
            AccountInfoFragment accountStep = (AccountInfoFragment) formFragment;
            mPatient = accountStep.getUser();
            createPatient(accountStep.getPassword());
        }
    }

    /**
     * Replacing under FTAG_STEP keeps one step in the content view, where onNextPressed finds it
     * by that tag; later steps go on the back stack with slide animations, so back returns to the
     * previous step.
     */
    private void showStep(FormFragment step, boolean addToBackStack) {
        step.setFormListener(this);
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, step, FTAG_STEP);
        if (addToBackStack) {
            ft.setCustomAnimations(R.anim.enter_x, R.anim.exit_x, R.anim.pop_enter_x, R.anim.pop_exit_x);
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    private void createPatient(final String password) {
        // Only the patient's first appointment is sent; with an empty or null list, null is sent.
        Appointment firstAppointment = mPatient.getAppointments() != null && mPatient.getAppointments().size() > 0
                ? mPatient.getAppointments().get(0) : null;
        // The email address serves as the user name for the login after creation and for the error
        // message.
        final String userName = mPatient.getEmailAddress();
        ProgressBarDialogFragment.newInstance(getString(R.string.S_Saving))
                .show(getSupportFragmentManager(), FTAG_PROGRESS);
        mSignupSub = Core.session()
                .createNewPatient(new PatientCreateBindingModel(mPatient, firstAppointment, mAuthorizationCode, password))
                .flatMap(created -> Core.loginstate().login(userName, password)
                        .filter(loginState -> loginState != LoginStateManager.LoginState.PENDING)
                        .take(1))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginState -> {
                    // Any settled login state, logged in or not, restarts the app at
                    // LauncherActivity in a cleared task, and LauncherActivity routes by that
                    // state.
                    dismissProgress();
                    Intent intent = new Intent(this, LauncherActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }, throwable -> {
                    dismissProgress();
                    // An error from creation or login shows one dialog, built with the user name;
                    // the user stays on the account step.
                    ErrorDialogFragment.newInstance(ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage(userName))
                            .show(getSupportFragmentManager(), FTAG_ERROR);
                });
    }

    private void dismissProgress() {
        // A missing fragment, or one of another type under the tag, is ignored;
        // dismissAllowingStateLoss still works after the activity saved its state.
        Fragment progress = getSupportFragmentManager().findFragmentByTag(FTAG_PROGRESS);
        if (progress instanceof ProgressBarDialogFragment) {
            ((ProgressBarDialogFragment) progress).dismissAllowingStateLoss();
        }
    }
}
