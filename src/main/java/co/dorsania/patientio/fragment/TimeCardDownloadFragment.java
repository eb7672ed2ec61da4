/*
 * Sends a time card punch-in or punch-out to the server and shows an inline loading view while the
 * request runs. On success it tells a parent listener; on failure it shows an error view with
 * cancel and retry. newInstance stores the sponsor, user, patient and time card as arguments, and
 * startDownload reads them back on each attempt. onCreate starts the first attempt and retry
 * starts the next. mErrorMessage holds the last failure, is saved across recreation and is
 * redisplayed by onResume; onDestroy cancels any pending request.
 */
package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.loading.LoadingConfigError;
import co.dorsania.patientio.fragment.loading.LoadingConfigLoading;
import co.dorsania.patientio.fragment.loading.LoadingInlineFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.TimeCard;
import co.dorsania.patientio.sdk.server.model.CurrentTimeCardActionBindingModel;
import co.dorsania.patientio.sdk.server.model.TimeCardAction;
import co.dorsania.patientio.sdk.utils.ThrowableUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.ListenerUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class TimeCardDownloadFragment extends LoadingInlineFragment {

    /**
     * Bundle key under which mErrorMessage is saved and restored.
     */
    private static final String STATE_ERROR_MESSAGE = "STATE_ERROR_MESSAGE";
    /**
     * The request currently in flight, replaced by each startDownload call.
     */
    private Subscription mDownloadUserSubscription;
    /**
     * Null while a request runs or after success; a non-empty value means the error view is due.
     */
    private String mErrorMessage;
    /**
     * Resolved in onAttach from the parent chain; the success callback calls it directly.
     */
    private ITimeCardUpdatedListener mListener;
    /**
     * The loading view's action listener always reports false, so no action is handled while
     * loading.
     */
    private ILoadingActionListener mLoadingActionListener = () -> false; // no action
    private ILoadingErrorActionListener mLoadingErrorActionListener = new ILoadingErrorActionListener() {
        @Override
        public boolean onErrorCancelClicked() {
            // True only when an activity exists to take the back press; false once detached.
            boolean retVal = false;
            Activity activity = getActivity();
            if(activity != null) {
                activity.onBackPressed();
                retVal = true;
            }
            return retVal;
        }

        @Override
        public void onErrorRetryClicked() {
            // Retry runs the full request again, clearing the stored error and resubscribing.
            startDownload();
        }
    };

    public static TimeCardDownloadFragment newInstance(String sponsorId, String userId,
                                                       String patientId, TimeCard timeCard) {

        Bundle args = new Bundle();
        args.putString("ARG_BRANDING_POOL", "PATIENT");
        ArgUtils.addSponsorId(args, sponsorId);
        ArgUtils.addUserId(args, userId);
        ArgUtils.addPatientId(args, patientId);
        ArgUtils.addTimeCard(args, timeCard);
        TimeCardDownloadFragment fragment = new TimeCardDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // Falls back to the current field value when the key is absent.
            mErrorMessage = savedInstanceState.getString(STATE_ERROR_MESSAGE, mErrorMessage);
        }
        setHasOptionsMenu(true);
        // Runs on every creation, recreation included; startDownload resets mErrorMessage before
        // sending.
        startDownload();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = ListenerUtils.findParentListener(ITimeCardUpdatedListener.class, this, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the error view again on each resume while a failure message is stored.
        if(!TextUtils.isEmpty(mErrorMessage)) {
            showError(generateLoadingConfigError(mErrorMessage), mLoadingErrorActionListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the result callbacks from reaching a destroyed fragment.
        if(mDownloadUserSubscription != null && !mDownloadUserSubscription.isUnsubscribed()) {
            mDownloadUserSubscription.unsubscribe();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_ERROR_MESSAGE, mErrorMessage);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Assumes an AppCompatActivity host; its support action bar may still be null.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        final ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // While this screen shows, the title is fixed to the loading text, with up navigation
            // and subtitle removed.
            actionBar.setTitle(R.string.S_Loading);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setSubtitle(null);
        }
    }

    private void startDownload() {
        // Cleared first so onResume does not redisplay an old error while this attempt runs.
        mErrorMessage = null;

        // Keeps at most one request alive by cancelling the previous one before the field is
        // replaced.
        if(mDownloadUserSubscription != null && !mDownloadUserSubscription.isUnsubscribed()) {
            mDownloadUserSubscription.unsubscribe();
        }
        // Each get() relies on newInstance having stored all four arguments.
        String sponsorId = ArgUtils.getSponsorId(getArguments()).get();
        String userId = ArgUtils.getUserId(getArguments()).get();
        String patientId = ArgUtils.getPatientId(getArguments()).get();
        TimeCard timeCard = ArgUtils.getTimeCard(getArguments()).get();

        // Checkout when the card has a punch-out, otherwise Checkin; a card with only a punch-in
        // gives Checkin.
        TimeCardAction action = TimeCardAction.Checkin;
        if(timeCard.getPunchOut().isPresent()) {
            action = TimeCardAction.Checkout;
        }

        CurrentTimeCardActionBindingModel bindingModel =
                new CurrentTimeCardActionBindingModel(patientId, action);

        // Takes details from the punch that matches the chosen action, so the punch-in must be
        // present when there is no punch-out.
        co.dorsania.patientio.sdk.model.TimeCardAction punchAction = timeCard.getPunchOut().isPresent() ?
                timeCard.getPunchOut().get() : timeCard.getPunchIn().get();

        // Location and its accuracy are sent only when a lat/lon pair exists; otherwise those
        // fields stay unset.
        if(punchAction.getLatLon() != null) {
            bindingModel.setLatitude(punchAction.getLatLon().first.floatValue());
            bindingModel.setLongitude(punchAction.getLatLon().second.floatValue());
            bindingModel.setLocationAccuracyMeters(punchAction.getLocationAccuracy().floatValue());
        }

        // Signature and note are copied only when non-empty.
        if(!TextUtils.isEmpty(punchAction.getSignatureUri())) {
            bindingModel.setSignatureImageDataUri(punchAction.getSignatureUri());
        }

        if(!TextUtils.isEmpty(punchAction.getNote())) {
            bindingModel.setNote(punchAction.getNote());
        }

        // The loading text follows the same punch-out test as the action: timing out versus timing
        // in.
        LoadingConfigLoading config = (LoadingConfigLoading) new LoadingConfigLoading.Builder()
                .setPrimaryMessage(timeCard.getPunchOut().isPresent() ?
                        R.string.S_Timing_Out_Loading :
                        R.string.S_Timing_In_Loading)
                .build(getActivity());

        showLoading(config, mLoadingActionListener);
        // Results are observed on the main thread, so the listener and error view are updated on
        // the UI thread.
        mDownloadUserSubscription = Core.apiwriter().generateTimeCardActionObservable(
                sponsorId, userId, timeCard, bindingModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        timeCardUpdateResponse -> {
                            // On success the fragment leaves the loading view up and hands control
                            // to the parent.
                            mListener.onTimeCardUpdated();
                        },
                        throwable -> {
                            // An HTTP 400 gives a generic error string; any other failure shows
                            // the throwable's own message. Both are stored for redisplay on
                            // resume.
                            if (ThrowableUtils.throwableIsHttpCode(throwable, 400)) {
                                mErrorMessage = getString(R.string.S_Error_Bang);
                                showError(generateLoadingConfigError(mErrorMessage),
                                        mLoadingErrorActionListener);
                            } else {
                                mErrorMessage = throwable.getLocalizedMessage();
                                showError(generateLoadingConfigError(mErrorMessage),
                                        mLoadingErrorActionListener);
                            }
                        }
                );
    }

    /**
     * Cancel goes to onErrorCancelClicked (back press) and Retry to onErrorRetryClicked
     * (startDownload).
     */
    private LoadingConfigError generateLoadingConfigError(String errorMessage) {
        LoadingConfigError configError = (LoadingConfigError) new LoadingConfigError.Builder()
                .setShowCancel()
                .setShowRetry(true)
                .setPrimaryMessage(errorMessage)
                .build(getActivity());
        return configError;
    }

    /**
     * Implemented by a parent to learn that the punch request succeeded.
     */
    public interface ITimeCardUpdatedListener {
        public void onTimeCardUpdated();
    }
}
