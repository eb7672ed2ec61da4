/*
 * Manages shared-care invitations for one patient, whose id arrives as an Intent extra and is
 * passed to every fragment shown. The screen starts on the invitation list. A request from the
 * list pushes a new-invite form onto the back stack, and submitting the form swaps in a
 * SendInvitationDownloadFragment that sends the invite. When that fragment reports the invite as
 * sent, the back stack is cleared and the list is shown again.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.FormFragment;
import co.dorsania.patientio.fragment.SendInvitationDownloadFragment;
import co.dorsania.patientio.fragment.sharemycare.ShareMyCareInvitationsFragment;
import co.dorsania.patientio.fragment.sharemycare.ShareMyCareNewFragment;
import co.dorsania.patientio.sdk.server.model.SharedCareInvitationCreateBindingModel;

public class ShareMyCareActivity extends BaseActivity implements ShareMyCareInvitationsFragment.IShareMyCareListListener, SendInvitationDownloadFragment.IInvitationSentListener {
    /**
     * Extra key for the patient id; generateIntent sets it only when the id is non-empty.
     */
    private static final String EXTRA_PATIENT_ID = "EXTRA_PATIENT_ID";
    private static final String FTAG_SHARE_MY_CARE_LIST = "FTAG_SHARE_MY_CARE_LIST";
    private static final String FTAG_SHARE_MY_CARE_NEW = "FTAG_SHARE_MY_CARE_NEW";
    private static final String FTAG_LOADING = "FTAG_LOADING";


    //region Static Initializers
    public static Intent generateIntent(Context fromContext, String patientId) {
        final Intent i = new Intent(fromContext, ShareMyCareActivity.class);

        // A null or empty id is not stored, so onCreate will find no id and close the screen.
        if (!TextUtils.isEmpty(patientId)) {
            i.putExtra(EXTRA_PATIENT_ID, patientId);
        }

        return i;
    }
    //endregion

    private String mPatientId;

    //region Lifecycle
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_my_care);
        setTitle(R.string.S_Share_My_Care);

        if (getIntent() != null && getIntent().hasExtra(EXTRA_PATIENT_ID)) {
            mPatientId = getIntent().getStringExtra(EXTRA_PATIENT_ID);
        }

        // finish() does not return from onCreate, so the action bar and fragment setup below still
        // run on this path.
        if (TextUtils.isEmpty(mPatientId)) {
            // PatientId is Required
            finish();
        } else {
            // Only reached with a non-empty patient id.
            subscribeToUserBranding(mPatientId);
        }

        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Only on first creation, because the fragment manager restores the current fragment and
        // back stack after recreation.
        if (savedInstanceState == null) {
            attachShareMyCareList();
        }
    }
    //endregion

    //region Helpers
    private void attachShareMyCareList() {
        final FragmentManager fm = getSupportFragmentManager();

        // Force-Clear back stack
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Setup New-Fragment
        ShareMyCareInvitationsFragment f = (ShareMyCareInvitationsFragment) fm.findFragmentByTag(FTAG_SHARE_MY_CARE_LIST);
        // If a list fragment is still registered under its tag after the pop, it is kept as is and
        // no new one is created.
        if (f == null) {
            f = ShareMyCareInvitationsFragment.newInstance(mPatientId);

            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.root_container, f, FTAG_SHARE_MY_CARE_LIST);
            ft.commit();
        }
    }
    //endregion

    //region ShareMyCareInvitationsFragment.IShareMyCareListListener
    @Override
    public void onRequestNewShareMyCareInvite() {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();

        // Force-Remove existing if there was one
        ShareMyCareNewFragment f = (ShareMyCareNewFragment) fm.findFragmentByTag(FTAG_SHARE_MY_CARE_NEW);
        // A leftover form from an earlier request is removed in the same transaction, so only one
        // form exists under the tag.
        if (f != null) {
            ft.remove(f);
        }

        // Setup new fragment
        f = ShareMyCareNewFragment.newInstance(mPatientId);

        // Swap into view
        ft.replace(R.id.root_container, f, FTAG_SHARE_MY_CARE_NEW);
        // The entry is named after the form's tag, so Back returns to the list that this replace
        // hid.
        ft.addToBackStack(FTAG_SHARE_MY_CARE_NEW);
        ft.commit();

        // Setup FormFragment listener
        f.setFormListener(new FormFragment.FormFragmentListener() {
            @Override
            public boolean shouldSubmitForm(final FormFragment formFragment) {
                return true; // Always submit
            }

            @Override
            public void onFormSubmit(final FormFragment formFragment) {
                // Submissions from any other FormFragment type are ignored.
                if (formFragment instanceof ShareMyCareNewFragment) {
                    final ShareMyCareNewFragment f = (ShareMyCareNewFragment) formFragment;
                    final SharedCareInvitationCreateBindingModel invite = f.getModelFromForm();

                    onSubmitNewShareMyCareInvite(invite);
                }
            }
        });
    }

    public void onSubmitNewShareMyCareInvite(final SharedCareInvitationCreateBindingModel invite) {
        final FragmentManager fm = getSupportFragmentManager();
        // If a loading fragment is already present, for example after a second submit, no second
        // send is started.
        if (fm.findFragmentByTag(FTAG_LOADING) == null) {
            // Send the invite & wait for confirmation
            final SendInvitationDownloadFragment frag = SendInvitationDownloadFragment.newInstance(this, "PATIENT", invite);
            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.root_container, frag, FTAG_LOADING);
            // Unnamed back stack entry above the form's entry; the clear in attachShareMyCareList
            // removes both.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    //region SendInvitationDownloadFragment.IInvitationSentListener
    @Override
    public void onInvitationSent() {
        // Returns to the list, dropping the form and loading entries from the back stack.
        attachShareMyCareList(); // Flipping back to the list
    }
    //endregion
    //endregion
}
