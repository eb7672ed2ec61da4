/*
 * Runs a patient time card: it hosts TimeInOutFragment and, while resumed, keeps the patient,
 * logged-in user and sponsor current from Core.data streams. When the fragment reports a changed
 * card, a punch-out under a sponsor that requires a signature goes through a confirmation dialog
 * and then a signature screen. Any other change updates the active-time-card setting and goes
 * straight to TimeCardDownloadFragment. The activity finishes once that fragment reports the card
 * updated. The Intent must carry the user, sponsor and patient ids, because the streams and the
 * download step read them with get(); the address reported by the fragment only shapes the
 * confirmation text.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.ConfirmationDialogFragment;
import co.dorsania.patientio.fragment.SignatureConfirmationFragment;
import co.dorsania.patientio.fragment.TimeCardDownloadFragment;
import co.dorsania.patientio.fragment.TimeInOutFragment;
import co.dorsania.patientio.interfaces.IConfirmListener;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.TimeCard;
import co.dorsania.patientio.sdk.model.TimeCardAction;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.GeoUtils;
import co.dorsania.patientio.util.SubscriptionUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class TimeInOutActivity extends BaseActivity
        implements TimeInOutFragment.ITimeCardChangeListener, IConfirmListener
        , TimeCardDownloadFragment.ITimeCardUpdatedListener, TimeInOutFragment.ILocationListener {
    /**
     * Fragment tags; FTAG_CHECK_IN is also how onCancel finds the time card fragment to re-enable
     * its button.
     */
    private static final String FTAG_CHECK_IN = "FTAG_CHECK_IN";
    private static final String FTAG_DOWNLOAD_FRAG = "FTAG_DOWNLOAD_FRAG";
    private static final String FTAG_CONFIRM = "FTAG_CONFIRM";
    private static final String FTAG_SIGNATURE_FRAG = "FTAG_SIGNATURE_FRAG";

    private LatLng mLatLng;
    /**
     * Last address from onLocation; while null, the confirmation uses the no-location message.
     */
    private Address mAddress;
    private Subscription mPatientSubscription;
    private Subscription mSponsorSubscription;
    private Subscription mLoggedInUserSubscription;
    /**
     * The three model fields below stay null until their streams deliver, which is why
     * onTimeCardChanged and onConfirm check them before use.
     */
    private User mLoggedInUser;
    private User mPatient;
    private Sponsor mSponsor;

    /**
     * Packs the four values that onCreate, the data streams and the download step later read back
     * from the Intent.
     */
    public static Intent createIntent(Context fromContext, String loggedInUserId, String sponsorId, String selectedPatientId, TimeCard timeCard) {
        final Intent i = new Intent(fromContext, TimeInOutActivity.class);

        ArgUtils.addUserId(i, loggedInUserId);
        ArgUtils.addSponsorId(i, sponsorId);
        ArgUtils.addPatientId(i, selectedPatientId);
        ArgUtils.addTimeCard(i, timeCard);

        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_in);
        ButterKnife.bind(this);

        // Only on first creation; after recreation the fragment under FTAG_CHECK_IN is restored by
        // the fragment manager.
        if (savedInstanceState == null) {
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.frag_container, getTimeInOutFragment(), FTAG_CHECK_IN);
            ft.commit();
        }

        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(true);
            supportActionBar.setTitle(R.string.S_Time_Card);
        }
    }

    /**
     * Returns the fragment registered under FTAG_CHECK_IN if there is one, otherwise a new
     * instance built from the Intent's patient id and time card. A new instance is not added here;
     * onCreate adds it.
     */
    private TimeInOutFragment getTimeInOutFragment() {
        TimeInOutFragment f = null;
        final FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            f = (TimeInOutFragment) fm.findFragmentByTag(FTAG_CHECK_IN);
            final TimeCard timeCard = ArgUtils.getTimeCard(getIntent()).orNull();
            if (f == null) {
                f = TimeInOutFragment.newInstance(
                        ArgUtils.getPatientId(getIntent()).orNull()
                        , timeCard);
            }
        }

        return f;
    }

    private void showSignatureConfirmationFragment(TimeCard timeCard, User loggedInUser, User patient) {
        final Bundle args = new Bundle();
        ArgUtils.addTimeCard(args, timeCard);

        // The message reads both the punch-in and the punch-out times with get(), so the card must
        // carry both punches.
        final String title = getString(R.string.S_Timeout_Patient_Signature_Heading_TEMPLATE, patient.getFullName());
        final String message = getString(R.string.S_Timeout_Patient_Signature_Message_TEMPLATE, loggedInUser.getFullName(), DateTimeFormat.shortTime().print(timeCard.getPunchIn().get().getPunchTime()), DateTimeFormat.shortTime().print(timeCard.getPunchOut().get().getPunchTime()));
        final String confirmBtn = getString(R.string.S_Done);
        final SignatureConfirmationFragment signatureConfirmationFragment = SignatureConfirmationFragment.newInstance(title, message, confirmBtn, args);

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // Custom enter and exit animations are applied on API 21 and above only.
        if (Build.VERSION.SDK_INT >= 21) {
            // custom animations on API 21+ only
            ft.setCustomAnimations(R.anim.enter_x, R.anim.exit_x, R.anim.pop_enter_x, R.anim.pop_exit_x);
        }

        // Pushed onto the back stack, so Back returns to the fragment that was in the container
        // before.
        ft.addToBackStack(FTAG_SIGNATURE_FRAG);
        ft.replace(R.id.frag_container, signatureConfirmationFragment, FTAG_SIGNATURE_FRAG);
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing on resume pairs with unsubscribing on pause. The model fields keep their
        // last values while paused.
        subscribeToDataStreams();
    }

    @Override
    public void onPause() {
        super.onPause();
        // All three subscriptions are handed over together on pause.
        SubscriptionUtils
                .unsubscribeSubscriptions(Arrays
                        .asList(mPatientSubscription
                                , mLoggedInUserSubscription
                                , mSponsorSubscription));
    }


    private void subscribeToDataStreams() {
        mPatientSubscription = Core.data()
                .getUser(ArgUtils.getPatientId(getIntent()).get())
                .valueStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    mPatient = user;
                    // mPatient is always stored, but the subtitle is only changed while the
                    // activity is resumed.
                    if (getIsResumed()) {
                        final ActionBar supportActionBar = getSupportActionBar();
                        if (supportActionBar != null) {
                            supportActionBar.setSubtitle(user.getFullName());
                        }
                    }
                }, throwable -> Timber.e(throwable, "Patient Fail"));

        mLoggedInUserSubscription = Core.data()
                .getUser(ArgUtils.getUserId(getIntent()).get())
                .valueStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> mLoggedInUser = user
                        , throwable -> Timber.e(throwable, "User Fail"));

        mSponsorSubscription = Core.data()
                .getSponsor(ArgUtils.getSponsorId(getIntent()).get())
                .valueStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sponsor -> {
                    // A null emission is ignored, so mSponsor keeps the last non-null sponsor.
                    if (sponsor != null) {
                        mSponsor = sponsor;
                    }
                }, throwable -> Timber.e(throwable, "Sponsor fail"));
    }

    private void showLoadingFragment(TimeCard card) {
        // The download fragment gets the sponsor, user and patient ids from the Intent along with
        // the changed card.
        final TimeCardDownloadFragment downloadFragment = TimeCardDownloadFragment.newInstance(ArgUtils.getSponsorId(getIntent()).get(), ArgUtils.getUserId(getIntent()).get(), ArgUtils.getPatientId(getIntent()).get(), card);
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        if (Build.VERSION.SDK_INT >= 21) {
            // custom animations on API 21+ only
            ft.setCustomAnimations(R.anim.enter_x, R.anim.exit_x, R.anim.pop_enter_x, R.anim.pop_exit_x);
        }

        ft.addToBackStack(FTAG_DOWNLOAD_FRAG);
        ft.replace(R.id.frag_container, downloadFragment, FTAG_DOWNLOAD_FRAG);
        ft.commit();
    }

    @Override
    public void onTimeCardChanged(final TimeCard timeCard) {
        // The confirmation path needs a punch-out, a loaded sponsor with non-null settings, and
        // the requires-signature flag set. If mPatient has not loaded yet, neither a dialog nor an
        // upload starts on this path.
        if (timeCard.getPunchOut().isPresent() &&
                mSponsor != null && mSponsor.getSponsorSettings() != null &&
                mSponsor.getSponsorSettings().getTimeCardRequiresSignature()
                ) {

            if (mPatient != null) {
                final Bundle data = new Bundle();
                ArgUtils.addTimeCard(data, timeCard);

                final String title = getString(R.string.S_Confirm_Time_Out_Title);
                // Both message variants show the current time, not the card's punch time; the
                // address variant replaces the no-location one whenever an address has been
                // reported.
                String body = getString(R.string.S_Confirm_Time_Out_Message_No_Location_TEMPLATE, DateTimeFormat.shortTime().print(LocalDateTime.now()), mPatient.getFullName());
                if (mAddress != null) {
                    body = getString(R.string.S_Confirm_Time_Out_Message_TEMPLATE, DateTimeFormat.shortTime().print(LocalDateTime.now()), GeoUtils.addressToSingleLineString(mAddress), mPatient.getFullName());
                }

                final String confirmButton = "";
                // The card travels in the data bundle, so onConfirm can read it back when the
                // dialog is confirmed.
                final ConfirmationDialogFragment confirmationDialogFragment = ConfirmationDialogFragment.newInstance(title, body, confirmButton, data);
                confirmationDialogFragment.show(getSupportFragmentManager(), FTAG_CONFIRM);
            }
        } else {
            if (timeCard.getPunchOut().isPresent()) {
                // timed out from this patient, clear the active time card
                if (Core.settings().getActiveTimeCardId().isPresent() && Core.settings().getActiveTimeCardId().get().equals(timeCard.getPatientId())) {
                    Core.settings().setActiveTimeCardId(null);
                }
            } else {
                // set new time card
                if (!Core.settings().getActiveTimeCardId().isPresent()) {
                    Core.settings().setActiveTimeCardId(timeCard.getPatientId());
                }
            }

            showLoadingFragment(timeCard);
        }
    }

    @Override
    public void onTimeCardUpdated() {
        // TimeCardDownloadFragment reports the card updated, which ends this screen.
        finish();
    }

    @Override
    public void onConfirm(Object confirmationProvider, Bundle data) {
        // Confirmations are ignored until the sponsor, its settings, the user and the patient have
        // all loaded.
        if (mSponsor != null && mSponsor.getSponsorSettings() != null &&
                mLoggedInUser != null && mPatient != null) {
            // if this fails there's a problem. we need the timecard since we'll be saving the signature into it
            TimeCard timeCard = ArgUtils.getTimeCard(data).get();

            // The sequence is dialog confirm, then signature screen, then onConfirm again with
            // SignatureConfirmationFragment as the provider, which skips this branch and uploads.
            if (mSponsor.getSponsorSettings().getTimeCardRequiresSignature() && !(confirmationProvider instanceof SignatureConfirmationFragment)) {
                showSignatureConfirmationFragment(timeCard, mLoggedInUser, mPatient);
            } else {
                // if we were coming from a signature, then the timecard bundled in data should contain a signature uri as well
                if (data.containsKey("RETURN_SIGNATURE_DATA") && timeCard.getPunchOut().isPresent()) {

                    timeCard.getPunchOut().get().setSignatureUri(data.getString("RETURN_SIGNATURE_DATA"));
                }
                showLoadingFragment(timeCard);
            }
        }
    }

    @Override
    public void onCancel(Object confirmationProvider, Bundle data) {
        // unfreeze Done button
        final FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            TimeInOutFragment timeInOutFragment = (TimeInOutFragment) fm.findFragmentByTag(FTAG_CHECK_IN);
            if (timeInOutFragment != null) {
                timeInOutFragment.toggleDoneButton();
            }
        }
    }

    @Override
    public void onLocation(LatLng latLng, Address address) {
        // Both values are replaced on every location report from the fragment.
        mLatLng = latLng;
        mAddress = address;
    }
}
