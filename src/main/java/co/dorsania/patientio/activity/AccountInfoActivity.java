/*
 * Edits the profile of the user passed in EXTRA_PATIENT in an AccountInfoFragment set to editing
 * mode. The Save menu item submits the form, and onFormSubmit chains the profile update with a
 * photo upload or delete; the activity closes once every step succeeds. The form works on its own
 * User object, so mOriginalUser keeps the intent's values, and the update request receives both
 * users. The save subscription is kept in mSaveSub and is cut when the activity is destroyed.
 */
package co.dorsania.patientio.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.AccountInfoFragment;
import co.dorsania.patientio.fragment.ErrorDialogFragment;
import co.dorsania.patientio.fragment.FormFragment;
import co.dorsania.patientio.fragment.ProgressBarDialogFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.server.ServerUtils;

import okhttp3.ResponseBody;

import retrofit2.Response;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Edits the user passed as EXTRA_PATIENT: Save sends the changed profile, then the added or
 * deleted photo, and closes the screen.
 */
public class AccountInfoActivity extends BaseActivity implements FormFragment.FormFragmentListener {

    private static final String FTAG_ACCOUNT_INFO = "FTAG_ACCOUNT_INFO";
    private static final String FTAG_PROGRESS = "FTAG_PROGRESS";
    private static final String FTAG_ERROR = "FTAG_ERROR";

    private AccountInfoFragment mAccountInfoFragment;
    private User mOriginalUser;
    private Subscription mSaveSub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.S_Edit_Profile);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mOriginalUser = getIntent().getParcelableExtra(EXTRA_PATIENT);
        if (savedInstanceState == null) {
            mAccountInfoFragment = AccountInfoFragment.newInstance(null, null);
            // The form gets a new User object built from mOriginalUser, not mOriginalUser itself.
            mAccountInfoFragment.getArguments().putParcelable(ARG_PATIENT, new User(mOriginalUser));
            mAccountInfoFragment.getArguments().putBoolean(ARG_IS_EDITING, true);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, mAccountInfoFragment, FTAG_ACCOUNT_INFO)
                    .commit();
        } else {
            // After recreation the fragment manager has restored the form and possibly the
            // progress dialog. The old save subscription was cut in onDestroy, so no result will
            // arrive to dismiss that dialog.
            mAccountInfoFragment = (AccountInfoFragment) getSupportFragmentManager().findFragmentByTag(FTAG_ACCOUNT_INFO);
            dismissProgress();
        }
        // Set in both branches, so a recreated activity receives the submit callbacks of the
        // restored form.
        mAccountInfoFragment.setFormListener(this);
        subscribeToUserBranding(mOriginalUser.getUserId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSaveSub != null) {
            mSaveSub.unsubscribe();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            mAccountInfoFragment.submitForm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean shouldSubmitForm(FormFragment formFragment) {
        return true;
    }

    @Override
    public void onFormSubmit(FormFragment formFragment) {
        final User newUser = mAccountInfoFragment.getUser();
        // concatWith runs the steps one after another: the photo call starts only once the profile
        // update completes, and an error in the update skips the photo step.
        Observable<Response<ResponseBody>> save = Core.apiwriter().generateUpdateUserObservable(mOriginalUser, newUser);
        switch (mAccountInfoFragment.getPhotoStatus()) {
            case ADDED:
                save = save.concatWith(Core.apiwriter()
                        .generateUploadUserPhotoObservable(mOriginalUser.getUserId(), mAccountInfoFragment.getSelectedPhotoFile())
                        .map(image -> (Response<ResponseBody>) null));
                break;
            case DELETED:
                save = save.concatWith(Core.apiwriter().generateDeleteUserPhotoObservable(mOriginalUser.getUserId()));
                break;
            default:
                break;
        }
        ProgressBarDialogFragment.newInstance(getString(R.string.S_Saving)).show(getSupportFragmentManager(), FTAG_PROGRESS);
        // toList waits for every step to complete and then emits once, so finish runs only after
        // the whole chain has succeeded. The first error instead shows the server error message
        // and keeps the screen open for another try.
        mSaveSub = save.toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responses -> {
                    dismissProgress();
                    finish();
                }, throwable -> {
                    dismissProgress();
                    ErrorDialogFragment.newInstance(ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage())
                            .show(getSupportFragmentManager(), FTAG_ERROR);
                });
    }

    /**
     * dismissAllowingStateLoss lets this run from a callback that arrives after the activity saved
     * its state.
     */
    private void dismissProgress() {
        ProgressBarDialogFragment progress = (ProgressBarDialogFragment) getSupportFragmentManager().findFragmentByTag(FTAG_PROGRESS);
        if (progress != null) {
            progress.dismissAllowingStateLoss();
        }
    }
}
