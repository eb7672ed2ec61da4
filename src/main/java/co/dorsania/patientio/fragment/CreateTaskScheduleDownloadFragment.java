/*
 * Shows an inline loading view while a request creates task schedules for a care plan, then either
 * tells a parent listener that it finished or shows an error with a cancel action. The request
 * observable is kept in a static ObservableLocker under one key, so while the locker still holds
 * that key a recreated fragment resumes the stored observable instead of building a new
 * createTaskSchedule call. newInstance starts the request right away, onResume subscribes again or
 * shows a saved error, and onPause drops the subscription. Every subscription forwards to the one
 * shared mSubscriber.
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
import co.dorsania.patientio.sdk.model.TaskSchedule;
import co.dorsania.patientio.sdk.server.model.TaskScheduleBindingModel;
import co.dorsania.patientio.sdk.utils.ThrowableUtils;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.server.ServiceError;
import co.dorsania.patientio.util.ListenerUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class CreateTaskScheduleDownloadFragment extends LoadingInlineFragment {

    /**
     * Bundle key for the error text, so a recreated fragment shows the error again instead of
     * starting the request over.
     */
    private static final String STATE_ERROR = "STATE_ERROR";
    private static final String KEY_DOWNLOAD = "KEY_DOWNLOAD";

    /**
     * Static, so it outlives fragment instances and lets a new instance pick up a request that is
     * still running.
     */
    private static ObservableLocker sLocker = new ObservableLocker();

    /**
     * mData and mCarePlanId are read only when a new request has to be built, because the locker
     * holds nothing under KEY_DOWNLOAD.
     */
    private List<TaskScheduleBindingModel> mData;
    private String mCarePlanId;
    private Subscription mSubscription;
    private String mErrorMessage;
    private List<TaskSchedule> mCreatedTaskSchedules;
    private ITaskScheduleCreatedListener mListener;

    public CreateTaskScheduleDownloadFragment() {
        super();
    }

    /**
     * brandingPoolKey goes into the arguments under ARG_BRANDING_POOL. The request starts inside
     * setData with the given context, before the fragment is attached.
     */
    public static CreateTaskScheduleDownloadFragment newInstance(Context context, String brandingPoolKey, String carePlanId, List<TaskScheduleBindingModel> data) {
        Bundle args = new Bundle();
        args.putString("ARG_BRANDING_POOL", brandingPoolKey);

        CreateTaskScheduleDownloadFragment fragment = new CreateTaskScheduleDownloadFragment();

        fragment.setData(context, data, carePlanId);
        fragment.setArguments(args);
        return fragment;
    }

    private void setData(Context context, List<TaskScheduleBindingModel> data, String carePlanId) {
        mData = data;
        mCarePlanId = carePlanId;
        startOrResumeDownload(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring the error makes onResume show it rather than subscribe again.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_ERROR)) {
                mErrorMessage = savedInstanceState.getString(STATE_ERROR, null);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // May find nothing; onCompleted checks for null before calling it.
        mListener = ListenerUtils.findParentListener(ITaskScheduleCreatedListener.class, this, true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty error means the request is still wanted, so subscribe or resubscribe and show
        // loading. Otherwise show the stored error and send nothing.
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

        // Only this fragment's subscription ends here. The request stored in the locker is left
        // alone unless the activity is finishing.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }

        // A finishing activity will not recreate this fragment, so nothing would resume the stored
        // requests. cancelAll drops them all, not only KEY_DOWNLOAD.
        if (getActivity() != null && getActivity().isFinishing()) {
            sLocker.cancelAll();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!TextUtils.isEmpty(mErrorMessage)) {
            outState.putString(STATE_ERROR, mErrorMessage);
        }
    }

    private void startOrResumeDownload(Context context) {
        // Guards against a second subscription. For example, newInstance subscribes through
        // setData, so the first onResume finds a live mSubscription and only shows the loading
        // view.
        if (mSubscription == null || mSubscription.isUnsubscribed()) {
            // Clears any stale error before a fresh attempt.
            mErrorMessage = null;
            Observable<List<TaskSchedule>> observable;
            if (sLocker.hasKey(KEY_DOWNLOAD)) {
                observable = sLocker.resume(KEY_DOWNLOAD);
            } else {
                observable = Core.session().createTaskSchedule(Core.settings().getLoggedInPrimarySponsor().get(), mCarePlanId, mData);
                observable = sLocker.observe(KEY_DOWNLOAD, observable);
            }

            // Callbacks touch views and the fragment, so they must run on the main thread. Each
            // subscription hands on to mSubscriber, which is not subscribed itself, since one
            // unsubscribed in onPause would receive nothing after a resume.
            mSubscription = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(mSubscriber::onNext, mSubscriber::onError, mSubscriber::onCompleted);
        }
    }

    private ILoadingActionListener mLoadingActionListener = new ILoadingActionListener() {
        @Override
        public boolean onLoadingAbortClicked() {
            return false;
        }
    };

    private Subscriber<List<TaskSchedule>> mSubscriber = new Subscriber<List<TaskSchedule>>() {
        @Override
        public void onCompleted() {

            // Only completion is reported; the list from onNext is not passed to the listener.
            if (mListener != null) {
                mListener.onTaskScheduleCreated();
            }
        }

        @Override
        public void onError(Throwable e) {
            // Takes the model-state message first and falls back to the service error's localized
            // message when that is empty.
            mErrorMessage = ThrowableUtils.getModelStateErrorString(e);

            if (TextUtils.isEmpty(mErrorMessage)) {
                ServiceError error = ServerUtils.serviceErrorForThrowable(e);
                mErrorMessage = error.getLocalizedMessage();
            }

            // getString and showError need an attached activity. When there is none, the text
            // stays in mErrorMessage and onResume shows it later.
            if (getActivity() != null) {
                // Replace known server error messages with friendlier ones
                if (mErrorMessage.contains(getString(R.string.S_Task_unassignable_task_substring))) {
                    mErrorMessage = getString(R.string.S_Add_task_error_MESSAGE);
                } else if (mErrorMessage.contains(getString(R.string.S_Task_already_exists_substring))) {
                    mErrorMessage = getString(R.string.S_Task_already_exists_error_MESSAGE);
                }

                showError(generateLoadingConfigError(getActivity(), mErrorMessage), mLoadingErrorActionListener);
            }
        }

        @Override
        public void onNext(List<TaskSchedule> taskSchedules) {
            mCreatedTaskSchedules = taskSchedules;
        }
    };

    private LoadingInlineFragment.ILoadingErrorActionListener mLoadingErrorActionListener = new ILoadingErrorActionListener() {
        @Override
        public boolean onErrorCancelClicked() {
            // Cancel leaves the screen through the activity's back handling and reports true only
            // when an activity was there to do it.
            Activity activity = getActivity();

            if (activity != null) {
                activity.onBackPressed();
                return true;
            }
            return false;
        }

        @Override
        public void onErrorRetryClicked() {
            // Retry is not shown
        }
    };

    private LoadingConfigLoading generateLoadingConfig(Context context) {
        return (LoadingConfigLoading) new LoadingConfigLoading.Builder()
                .setPrimaryMessage(R.string.S_Updating_Care_Plan_DOT)
                .build(context);
    }

    private LoadingConfigError generateLoadingConfigError(Context context, String errorMessage) {
        // Only cancel is offered. Retry is hidden, so the empty onErrorRetryClicked has nothing to
        // handle.
        return (LoadingConfigError) new LoadingConfigError.Builder()
                .setShowCancel()
                .setShowRetry(false)
                .setPrimaryMessage(errorMessage)
                .build(getActivity());
    }

    /**
     * Implemented by a parent found through ListenerUtils and called once the create request
     * completes without an error.
     */
    public interface ITaskScheduleCreatedListener {
        void onTaskScheduleCreated();
    }
}
