/*
 * Sends one settings update to the server and shows saving, error and retry states inline while it
 * runs. The factories store a user id plus either patient settings or user settings in the
 * arguments, and startDownload picks the request from whichever is present. The request observable
 * is registered with Core.locker() under KEY_SETTINGS_UPDATE, so onResume can subscribe to it
 * again instead of sending a new request. Success notifies the parent
 * IUpdateUserSettingsCompleteListener. A failure's message is kept in mErrorMessage and saved with
 * the instance state, so a recreated fragment shows the error again rather than retrying on its
 * own.
 */
package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.loading.LoadingConfigError;
import co.dorsania.patientio.fragment.loading.LoadingConfigLoading;
import co.dorsania.patientio.fragment.loading.LoadingInlineFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.PatientSettings;
import co.dorsania.patientio.sdk.model.UserSettings;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ListenerUtils;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class UpdateUserSettingsDownloadFragment extends LoadingInlineFragment {


    private static final String STATE_ERROR_MESSAGE = "STATE_ERROR_MESSAGE";

    private static final String ARG_USER_ID = "ARG_USER_ID";
    private static final String ARG_PATIENT_SETTINGS = "ARG_PATIENT_SETTINGS";
    private static final String ARG_USER_SETTINGS = "ARG_USER_SETTINGS";

    private static final String KEY_SETTINGS_UPDATE = "KEY_SETTINGS_UPDATE";

    /**
     * Found in onAttach among the parent fragments or activity. The success callback calls it
     * without a null check.
     */
    private IUpdateUserSettingsCompleteListener mListener;
    /**
     * The current subscription to the update request. Dropped in onPause and before any new
     * subscription, so at most one is live.
     */
    private Subscription mDownloadSub;

    /**
     * Null or empty means no error is pending. Any other value makes onResume show the error
     * screen instead of sending a request.
     */
    private String mErrorMessage;

    private ILoadingActionListener mLoadingActionListener = new ILoadingActionListener()
    {
        @Override
        public boolean onLoadingAbortClicked()
        {
            return false;
        }
    };

    private ILoadingErrorActionListener mLoadingErrorActionListener = new ILoadingErrorActionListener()
    {
        @Override
        public void onErrorRetryClicked()
        {
            // startDownload clears this too. Clearing it here as well keeps the field empty even
            // if neither settings argument is present and no request starts.
            mErrorMessage = null;
            startDownload();
        }

        @Override
        public boolean onErrorCancelClicked()
        {
            // Cancel leaves the screen through the activity's back handling. It reports true only
            // when an activity was there to handle it.
            final Activity activity = getActivity();
            if (activity != null)
            {
                activity.onBackPressed();
                return true;
            }
            return false;
        }
    };

    /**
     * Stores only the patient-settings argument. startDownload checks patient settings first, so
     * this instance always takes the patient-settings request.
     */
    public static UpdateUserSettingsDownloadFragment newInstance(final String which, final String userId, final PatientSettings patientSettings)
    {
        Bundle args = new Bundle();
        args.putString("ARG_BRANDING_POOL", which);
        args.putString(ARG_USER_ID, userId);
        args.putParcelable(ARG_PATIENT_SETTINGS, patientSettings);

        UpdateUserSettingsDownloadFragment fragment = new UpdateUserSettingsDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the other factory but stores UserSettings. That makes startDownload take the
     * user-settings request, which also needs the logged-in primary sponsor.
     */
    public static UpdateUserSettingsDownloadFragment newInstance(final String which, final String userId, final UserSettings userSettings)
    {
        Bundle args = new Bundle();
        args.putString("ARG_BRANDING_POOL", which);
        args.putString(ARG_USER_ID, userId);
        args.putParcelable(ARG_USER_SETTINGS, userSettings);

        UpdateUserSettingsDownloadFragment fragment = new UpdateUserSettingsDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // Restores a pending error so that onResume shows it again instead of re-sending the
            // update.
            mErrorMessage = savedInstanceState.getString(STATE_ERROR_MESSAGE, mErrorMessage);
        }
    }


    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        mListener = ListenerUtils.findParentListener(IUpdateUserSettingsCompleteListener.class, this, true);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The order matters. A request still registered under the key is reattached first;
        // otherwise a fresh request starts only when no error is pending.
        if (Core.locker().hasKey(KEY_SETTINGS_UPDATE))
        {
            subscribeToDownloadObservable(Core.locker().resume(KEY_SETTINGS_UPDATE));
        }
        else if (TextUtils.isEmpty(mErrorMessage))
        {
            startDownload();
        }
        else
        {
            LoadingConfigError cfg = generateLoadingConfigError(mErrorMessage);
            showError(cfg, mLoadingErrorActionListener);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The subscription is dropped on every pause. The locker entry stays, so onResume can pick
        // the same request up again.
        cancelDownload();

        if (getActivity() != null && getActivity().isFinishing())
        {
            // if the activity is finishing, remove the 'in-progress' cached query result
            // to force a fresh query next time
            Core.locker().cancel(KEY_SETTINGS_UPDATE);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_ERROR_MESSAGE, mErrorMessage);
    }

    /**
     * Starts the download
     */
    private void startDownload()
    {
        // Removes any earlier entry under the key before registering the new request, so resume
        // never returns a stale one.
        Core.locker().cancel(KEY_SETTINGS_UPDATE);
        mErrorMessage = null;

        final String userId = getUserIdFromArgs();
        // If both settings arguments are missing, neither branch runs. No request is made and no
        // loading state is shown.
        if (getPatientSettingsFromArgs() != null)
        {
            final PatientSettings settings = getPatientSettingsFromArgs();
            Observable<Response<ResponseBody>> obs = Core.apiwriter().generatePatientSettingsUpdateObservable(userId, settings);
            obs = Core.locker().observe(KEY_SETTINGS_UPDATE, obs);
            subscribeToDownloadObservable(obs);
        }
        else if (getUserSettingsFromArgs() != null)
        {
            // orNull turns a missing primary sponsor into a null sponsorId passed to the request
            // builder.
            final String sponsorId = Core.settings().getLoggedInPrimarySponsor().orNull();
            final UserSettings settings = getUserSettingsFromArgs();
            Observable<Response<ResponseBody>> obs = Core.apiwriter().generateUserSettingsUpdateObservable(sponsorId, userId, settings);
            obs = Core.locker().observe(KEY_SETTINGS_UPDATE, obs);
            subscribeToDownloadObservable(obs);
        }
    }

    /**
     * Subscribes to the given observable, showing the loading state while it runs
     * and the error state if it fails
     *
     * @param downloadObs The settings update observable to subscribe to
     */
    private void subscribeToDownloadObservable(final Observable<Response<ResponseBody>> downloadObs)
    {
        // Detaches any earlier subscriber so that two subscriptions cannot both report a result.
        cancelDownload();

        // set up the loading fragment
        LoadingConfigLoading config = (LoadingConfigLoading) new LoadingConfigLoading.Builder().setPrimaryMessage(R.string.S_Saving).build(getActivity());
        showLoading(config, mLoadingActionListener);

        // Results are moved onto the main thread because both callbacks update the UI or call the
        // parent listener. The response body is ignored; any emitted item counts as success.
        mDownloadSub = downloadObs
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    onService -> mListener.onUserSettingsUpdated(getUserIdFromArgs()),
                    onError -> {
                        // Storing the message lets onSaveInstanceState and onResume show the same
                        // error again after the fragment is recreated.
                        mErrorMessage = ServerUtils.serviceErrorForThrowable(onError).getLocalizedMessage();
                        LoadingConfigError cfg = generateLoadingConfigError(mErrorMessage);
                        showError(cfg, mLoadingErrorActionListener);
                    }
                );
    }

    /**
     * Cancels the in-progress download if available
     */
    private void cancelDownload()
    {
        // Guards against the state before any subscription exists and against unsubscribing twice.
        if (mDownloadSub != null && !mDownloadSub.isUnsubscribed())
        {
            mDownloadSub.unsubscribe();
        }
    }

    @SuppressWarnings("WeakerAccess")
    private LoadingConfigError generateLoadingConfigError(final String errorText)
    {
        // The error screen offers both cancel and retry. They are handled by
        // mLoadingErrorActionListener's onErrorCancelClicked and onErrorRetryClicked.
        return (LoadingConfigError) new LoadingConfigError.Builder().setShowCancel().setShowRetry(true).setPrimaryMessage(errorText).build(getActivity());
    }

    private String getUserIdFromArgs()
    {
        // Relies on the arguments set by a newInstance factory; a fragment created another way has
        // none.
        return getArguments().getString(ARG_USER_ID);
    }

    private PatientSettings getPatientSettingsFromArgs()
    {
        return getArguments().getParcelable(ARG_PATIENT_SETTINGS);
    }

    private UserSettings getUserSettingsFromArgs()
    {
        return getArguments().getParcelable(ARG_USER_SETTINGS);
    }

    /**
     * Interface to get callbacks from the fragment
     */
    public interface IUpdateUserSettingsCompleteListener
    {
        /**
         * Called when the settings update has completed on the server
         * @param userId The id of the user whose settings were updated
         */
        void onUserSettingsUpdated(final String userId);
    }
}
