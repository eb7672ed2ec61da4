/*
 * Sends one request that creates an outgoing shared-care invitation for the logged-in user,
 * showing an inline loading screen and then either an error screen or a notice to the parent. The
 * request is registered in a static ObservableLocker under KEY_DOWNLOAD, so a recreated fragment
 * can resume it instead of sending it again. Each response becomes a PendingSharedCareInvitation,
 * which is added to the cached logged-in user's list of sent invitations; on completion the
 * parent's IInvitationSentListener is told. An error message is kept in saved state, so after
 * recreation the error screen is shown and the request is not restarted.
 */
package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import co.dorsania.androidrxtools.ObservableLocker;
import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.loading.LoadingConfigError;
import co.dorsania.patientio.fragment.loading.LoadingConfigLoading;
import co.dorsania.patientio.fragment.loading.LoadingInlineFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.PendingSharedCareInvitation;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.sdk.server.model.SharedCareInvitationCreateBindingModel;
import co.dorsania.patientio.util.ListenerUtils;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class SendInvitationDownloadFragment extends LoadingInlineFragment {

    private static final String KEY_DOWNLOAD = "KEY_DOWNLOAD";
    private static final String STATE_ERROR = "STATE_ERROR";

    /**
     * The locker is static and so shared by every instance; this is what lets a new instance find
     * a request started by an earlier one.
     */
    private static ObservableLocker sLocker = new ObservableLocker();

    private Subscription mSubscription;
    private String mErrorMessage;
    private IInvitationSentListener mListener;
    private SharedCareInvitationCreateBindingModel mData;

    public static SendInvitationDownloadFragment newInstance(Context context, String brandingPoolKey, SharedCareInvitationCreateBindingModel data) {
        Bundle args = new Bundle();
        args.putString("ARG_BRANDING_POOL", brandingPoolKey);

        SendInvitationDownloadFragment fragment = new SendInvitationDownloadFragment();
        // setData starts the request at once, using the given context, before the fragment is
        // attached.
        fragment.setData(context, data);
        fragment.setArguments(args);

        return fragment;
    }

    private void setData(Context context, SharedCareInvitationCreateBindingModel data) {
        mData = data;
        startOrResumeDownload(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored error makes onResume show the error screen instead of starting the request.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ERROR))
            mErrorMessage = savedInstanceState.getString(STATE_ERROR, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = ListenerUtils.findParentListener(IInvitationSentListener.class, this, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no error, the fragment starts or rejoins the request and shows loading; otherwise
        // it shows the saved error.
        if (TextUtils.isEmpty(mErrorMessage)) {
            startOrResumeDownload(getActivity());
            showLoading(generateLoadingConfig(getActivity()), mLoadingActionListener);
        } else {
            showError(generateLoadingConfigError(getActivity(), mErrorMessage), mLoadingErrorActionListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSubscription != null && !mSubscription.isUnsubscribed())
            mSubscription.unsubscribe();
        // Locked requests are cancelled only when the activity is finishing; a plain pause only
        // unsubscribes this fragment.
        if (getActivity() != null && getActivity().isFinishing())
            sLocker.cancelAll();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty message is saved, which matches the isEmpty checks in onCreate and
        // onResume.
        if (!TextUtils.isEmpty(mErrorMessage))
            outState.putString(STATE_ERROR, mErrorMessage);
    }

    private void startOrResumeDownload(Context context) {
        // The guard avoids a second subscription. For example, after setData has started the
        // request, the first onResume finds mSubscription active and does nothing.
        if (mSubscription == null || mSubscription.isUnsubscribed()) {
            mErrorMessage = null;

            Observable<PendingSharedCareInvitation> observable;
            // An existing entry under KEY_DOWNLOAD is resumed; otherwise a new request is built
            // and registered.
            if (sLocker.hasKey(KEY_DOWNLOAD)) {
                observable = sLocker.resume(KEY_DOWNLOAD);
            } else {
                // orNull gives null when no user is logged in, and that null is passed to the
                // request as is.
                String userId = Core.settings().getLoggedInUserId().orNull();
                observable = Core.session().createSharedCareOutgoingInvitation(userId,
                        mData).flatMap(sharedCareInvitationCodeViewModel -> {
                            PendingSharedCareInvitation invitation = new PendingSharedCareInvitation(true, false);
                            // If filling the fields throws, the error is logged and the partly
                            // filled invitation is still emitted.
                            try {
                                // The title joins first and last name with a space, for example
                                // "Ann" and "Lee" give "Ann Lee".
                                invitation.setDisplayTitle(String.format("%s %s", mData.getFirstName(), mData.getLastName()));
                                invitation.setInvitationCode(sharedCareInvitationCodeViewModel.getInvitationCode());
                                invitation.setReceivingPatientId(sharedCareInvitationCodeViewModel.getPatientId());
                            } catch (Exception ex) {
                                Timber.e(ex, "Exception createing PendingSharedCareInvitation");
                            }

                            return Observable.just(invitation);
                        });

                observable = sLocker.observe(KEY_DOWNLOAD, observable);
            }

            // Each subscription hands on to mSubscriber, which is not subscribed itself, since one
            // unsubscribed in onPause would receive nothing after a resume.
            mSubscription = observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mSubscriber::onNext, mSubscriber::onError, mSubscriber::onCompleted);
        }
    }

    private Subscriber<PendingSharedCareInvitation> mSubscriber = new Subscriber<PendingSharedCareInvitation>() {
        @Override
        public void onCompleted() {
            // The item has already been added in onNext by the time the listener is told.
            if (mListener != null)
                mListener.onInvitationSent();
        }

        @Override
        public void onError(Throwable e) {
            // The localized message is preferred, with getMessage as the fallback; both may be
            // empty or null.
            mErrorMessage = !TextUtils.isEmpty(e.getLocalizedMessage()) ? e.getLocalizedMessage() : e.getMessage();
            // The message is stored even while detached, so a later onResume or a saved state can
            // still show it.
            if (getActivity() != null)
                showError(generateLoadingConfigError(getActivity(), mErrorMessage), mLoadingErrorActionListener);
        }

        @Override
        public void onNext(PendingSharedCareInvitation item) {
            // The invitation goes into the cached user's list, which is created when null; nothing
            // is added if no logged-in user is cached.
            User usr = getLoggedInUser();
            if (usr != null) {
                if (usr.getSentSharedCareInvitations() == null)
                    usr.setSentSharedCareInvitations(new ArrayList<>());
                usr.getSentSharedCareInvitations().add(item);
            }
        }
    };

    /**
     * This listener returns false for every loading action.
     */
    private ILoadingActionListener mLoadingActionListener = () -> false;

    private LoadingInlineFragment.ILoadingErrorActionListener mLoadingErrorActionListener = new ILoadingErrorActionListener() {
        @Override
        public boolean onErrorCancelClicked() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
                return true;
            }

            return false;
        }

        @Override
        public void onErrorRetryClicked() {

        }
    };

    private LoadingConfigLoading generateLoadingConfig(Context context) {
        return (LoadingConfigLoading) new LoadingConfigLoading.Builder().setPrimaryMessage(R.string.S_Loading).build(context);
    }

    private LoadingConfigError generateLoadingConfigError(Context context, String errorMessage) {
        // The error screen offers only Cancel, with the message as its primary text.
        return (LoadingConfigError) new LoadingConfigError.Builder().setShowCancel().setShowRetry(false)
                .setPrimaryMessage(errorMessage).build(getActivity());
    }

    private User getLoggedInUser() {
        // The user id is read from settings, then the last cached value for that user is taken
        // from the data store; the result is null if either is missing.
        return Core.settings().getLoggedInUserId().isPresent() ? Core.data().getUser(Core.settings().getLoggedInUserId().get()).getLastValue().orNull() : null;
    }

    public interface IInvitationSentListener {
        void onInvitationSent();
    }
}
