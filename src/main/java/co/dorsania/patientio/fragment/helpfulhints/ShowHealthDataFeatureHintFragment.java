/*
 * Offers a patient the option to turn on showing health data in notifications, as one page of the
 * helpful-hints screens. The user and the branding are each loaded once, or restored from saved
 * state, and processViews redraws every part of the page after each arrives. The action button
 * either starts a patient settings write, held in Core.locker under a fixed key, or opens the user
 * profile screen when no user is loaded. While the write subscription is live the page shows a
 * loading state. A success dismisses the hint, and a failure is kept in mWriteError, which
 * switches the image, title, blurb and button text to an error display.
 */
package co.dorsania.patientio.fragment.helpfulhints;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.UserProfileActivity;
import co.dorsania.patientio.fragment.FeatureHintFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.sdk.server.model.PatientServerSettings;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.widget.CircleImageViewLoader;

import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ShowHealthDataFeatureHintFragment extends FeatureHintFragment {
    /**
     * Locker key for the pending settings write. It is used to store the write, to find it again
     * in onResume and to cancel it when the activity finishes.
     */
    private static final String KEY_ENABLE_HEALTH_DATA_SETTINGS = "KEY_ENABLE_HEALTH_DATA_SETTINGS";

    private Subscription mUserSub;
    private Subscription mBrandingSub;

    /**
     * A write is in progress while this is non-null and still subscribed, which is exactly what
     * getLoading checks. The error path sets it back to null.
     */
    private Subscription mWriteValueSub;
    private User mUser;
    private Branding mBranding;
    /**
     * Last failure of the settings write. It is cleared when the button is pressed, and it chooses
     * the error variants of the image, title, blurb and button.
     */
    private Throwable mWriteError;

    /**
     * The patient id goes into the arguments. When it is absent, getPatientId falls back to the
     * logged-in user.
     */
    public static ShowHealthDataFeatureHintFragment createInstance(String patientId) {
        ShowHealthDataFeatureHintFragment fragment = new ShowHealthDataFeatureHintFragment();
        Bundle args = new Bundle();
        ArgUtils.addPatientId(args, patientId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Saves the loaded values so that a recreated fragment need not fetch them again.
     * Subscriptions are not saved: a pending write is picked up again through the locker instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mUser != null) {
            ArgUtils.addUser(outState, mUser);
        }
        if (mBranding != null) {
            ArgUtils.addBranding(outState, mBranding);
        }
        if (mWriteError != null) {
            ArgUtils.addThrowable(outState, mWriteError);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With these restored, subscribeToUser in onResume skips any fetch whose value is already
        // present.
        if ( savedInstanceState != null ) {
            mUser = ArgUtils.getUser(savedInstanceState).orNull();
            mBranding = ArgUtils.getBranding(savedInstanceState).orNull();
            mWriteError = ArgUtils.getThrowable(savedInstanceState).orNull();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeToUser();
        // A write started before recreation may still be held by the locker. Re-subscribing to it
        // and redrawing brings the loading state back.
        if ( Core.locker().hasKey(KEY_ENABLE_HEALTH_DATA_SETTINGS) ) {
            subscribeToSettingsUpdateObservable(Core.locker().<Response<ResponseBody>>resume(KEY_ENABLE_HEALTH_DATA_SETTINGS));
            processViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing drops every subscription, but the write itself stays in the locker so that it
        // can be resumed.
        cancelAllLoadingSubs();
        if ( mWriteValueSub != null && !mWriteValueSub.isUnsubscribed() ) {
            mWriteValueSub.unsubscribe();
        }
        // The locker entry is cancelled only when the activity is really finishing, so a
        // configuration change keeps the write alive.
        if ( getActivity() != null && getActivity().isFinishing() ) {
            if (Core.locker().hasKey(KEY_ENABLE_HEALTH_DATA_SETTINGS)) {
                Core.locker().cancel(KEY_ENABLE_HEALTH_DATA_SETTINGS);
            }
        }
    }

    /**
     * Each fetch runs only while its value is missing, and take(1) ends it after the first
     * emission. Cancelling first prevents two subscriptions to the same stream after repeated
     * resumes.
     */
    private void subscribeToUser() {
        if ( mUser == null ) {
            cancelUserSub();
            mUserSub = Core.data().getUser(getPatientId()).valueStream()
                    .observeOn(AndroidSchedulers.mainThread())
                    .take(1)
                    .subscribe(
                            user -> {
                                mUser = user;
                                processViews();
                            },
                            throwable -> {
                                Timber.e(throwable, "Failure to fetch user");
                                // A user failure is shown to the patient, while a branding failure
                                // below is only logged because the page falls back to default
                                // colours.
                                Toast.makeText(getActivity(), R.string.S_Patient_Error, Toast.LENGTH_LONG).show();
                            }
                    );
        }
        if ( mBranding == null ) {
            cancelBrandingSub();
            mBrandingSub = Core.data().getUserBranding(getPatientId()).valueStream()
                    .observeOn(AndroidSchedulers.mainThread())
                    .take(1)
                    .subscribe(
                            branding -> {
                                mBranding = branding;
                                processViews();
                            },
                            throwable -> {
                                Timber.e(throwable, "Branding failure");
                            }
                    );
        }
    }

    private void cancelUserSub() {
        if ( mUserSub != null && !mUserSub.isUnsubscribed() ) {
            mUserSub.unsubscribe();
        }
    }

    private void cancelBrandingSub() {
        if ( mBrandingSub != null && !mBrandingSub.isUnsubscribed() ) {
            mBrandingSub.unsubscribe();
        }
    }

    private void cancelAllLoadingSubs() {
        cancelUserSub();
        cancelBrandingSub();
    }

    @Override
    public void processBackground(ViewGroup bg) {
        // Without a PRIMARY colour the background is left as it is.
        if ( mBranding != null && mBranding.hasColor("PRIMARY") ) {
            bg.setBackgroundColor(mBranding.getColor("PRIMARY"));
        }
    }

    @Override
    public void processTitleBarContainer(ViewGroup titleBarC) {}

    @Override
    public void processTitleBarTitle(TextView tv) {
        tv.setText(R.string.S_Helpful_Tips);
    }

    @Override
    public void processFeatureHintImage(CircleImageViewLoader iv) {
        Picasso.with(getActivity()).load(R.drawable.ico_personal_notifications).into(iv);

        // There are three exclusive states: loading takes priority, then error, then idle with no
        // animation.
        if (getLoading()) {
            if ( iv.isSymbolAnimationRunning() ) {
                iv.cancelSymbolAnimation();
            }
            if ( iv.isSymbolShowing() ) {
                iv.hideSymbol();
            }
            iv.setEnterLoadingType(CircleImageViewLoader.StartLoadingAnimType.SHRINK);
            iv.setLoadingColor(Color.WHITE);
            // The primary colour backs the loading ring only when it differs from the secondary
            // colour. If they are equal, or either is missing, light grey is used.
            if ( mBranding != null && mBranding.hasColor("PRIMARY") &&
                    mBranding.hasColor("SECONDARY") &&
                    mBranding.getColor("PRIMARY") != mBranding.getColor("SECONDARY") ) {
                iv.setLoadingBackgroundColor(mBranding.getColor("PRIMARY"));
            } else {
                iv.setLoadingBackgroundColor(Color.LTGRAY);
            }
            int loaderBarWidth = getResources().getDimensionPixelSize(R.dimen.helpful_hint_loading_bar_width);
            iv.setLoadingForgroundWidth(loaderBarWidth);
            iv.setLoadingBackgroundWidth(loaderBarWidth);
            iv.startLoadingAnimation();
        } else if ( mWriteError != null ) {
            iv.cancelLoadingAnimation();
            // The exclamation mark is started only once, so later processViews calls during the
            // error state do not restart it.
            if (!iv.isSymbolAnimationRunning() && !iv.isSymbolShowing()) {
                int loaderBarWidth = getResources().getDimensionPixelSize(R.dimen.helpful_hint_loading_bar_width);
                iv.setSymbolStrokeWidth(loaderBarWidth);
                iv.startSymbolAnimation(CircleImageViewLoader.SymbolType.EXCLAIMATION, 450, -1, 0xffff0000);
            }

        } else {
            iv.cancelAllAnimations();
        }
    }

    @Override
    public void processFeatureHintTitle(TextView tv) {
        if ( mWriteError != null ) {
            tv.setText(R.string.S_Error_Bang);
        } else {
            tv.setText(R.string.S_Personal_Notifications);
        }
    }

    @Override
    public void processFeatureHintBlurb(TextView tv) {
        // A failure with an empty message keeps the normal help text. The "Insufficient data"
        // error from generateEnableHealthDataObservable does show its text here.
        if ( mWriteError != null && !TextUtils.isEmpty(mWriteError.getLocalizedMessage()) ) {
            tv.setText(mWriteError.getLocalizedMessage());
        } else {
            tv.setText(R.string.S_Notification_personalization_help_text);
        }
    }

    @Override
    public void processActionBtn(Button btn) {
        if (getLoading()) {
            btn.setEnabled(false);
            // While loading, the button is disabled so a second write cannot start. It slides down
            // by its bottom edge plus its height, which takes it out of view.
            btn.animate().translationY(btn.getBottom() + btn.getHeight()).start();
        } else {
            btn.setEnabled(true);
            btn.animate().translationY(0).start();
        }

        if ( mWriteError != null ) {
            btn.setText(R.string.S_Try_Again);
        } else {
            btn.setText(R.string.S_Enable_Now);
        }
        if ( mBranding != null && mBranding.hasColor("PRIMARY") ) {
            btn.setTextColor(mBranding.getColor("PRIMARY"));
        }

        // The error is cleared first so that the processViews call at the end shows either the
        // loading state or the default text. Without a loaded user, the click opens the profile
        // screen instead of writing.
        btn.setOnClickListener(v -> {
            mWriteError = null;
            if ( mUser != null ) {
                subscribeToSettingsUpdateObservable(generateEnableHealthDataObservable());
            } else {
                Context context = getActivity();
                if (context != null) {
                    context.startActivity(UserProfileActivity.generateIntent(context, getPatientId()));
                }
            }
            processViews();
        });
    }

    @Override
    public void processActionWorkingText(TextView tv) {
        if (getLoading()) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(R.string.S_Updating_Setting_DOT);
        } else {
            tv.setVisibility(View.GONE);
            tv.setText(null);
        }
    }

    /**
     * The stored subscription is what getLoading reads. On success the hint is dismissed. On error
     * the subscription is set to null so the page leaves the loading state and shows the failure.
     */
    private void subscribeToSettingsUpdateObservable(Observable<Response<ResponseBody>> observable) {
        mWriteValueSub = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> dismiss(),
                        throwable -> {
                            mWriteError = throwable;
                            mWriteValueSub = null;
                            processViews();
                        });
    }

    private Observable<Response<ResponseBody>> generateEnableHealthDataObservable() {
        Observable<Response<ResponseBody>> observable;
        // Only a user with a patient-like role and existing settings gets a write. It sends a copy
        // of those settings with the health-data flag switched on.
        if ( mUser != null && mUser.hasPatientLikeRole() && mUser.getPatientSettings() != null ) {
            PatientServerSettings settings = new PatientServerSettings(mUser.getPatientSettings());
            settings.setShowHealthDataInNotifications(true);

            observable = Core.locker()
                    .observe(KEY_ENABLE_HEALTH_DATA_SETTINGS,
                            Core.apiwriter().generatePatientSettingsUpdateObservable(
                                    mUser.getUserId(), settings.createPatientSettings()));
        } else {
            // This observable fails at once. Through subscribeToSettingsUpdateObservable the
            // failure becomes mWriteError, and its message appears in the blurb.
            observable = Observable.error(new Throwable("Insufficient data"));
        }
        return observable;
    }

    private boolean getLoading() {
        return mWriteValueSub != null && !mWriteValueSub.isUnsubscribed();
    }

    private String getPatientId() {
        // The id from the arguments wins, then the logged-in user's id, and null if neither is
        // present.
        return ArgUtils.getPatientId(getArguments()).or(Core.settings().getLoggedInUserId()).orNull();
    }
}
