/*
 * Prompts the logged-in user to turn on private messaging, sends the settings change, and tells a
 * parent listener once the change succeeds. On resume it loads the user and branding once each,
 * re-attaches to any settings write that Core.locker() still holds under a fixed key, and redraws
 * through processViews. Tapping the action button sets direct messaging to in-organization and
 * sends the update. While that subscription is live, the button slides away and a working text
 * shows. A failed write is kept and shown as an error title, blurb and retry label, and it is
 * saved with the user and branding across state saves.
 */
package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.sdk.model.UserSettings;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.ListenerUtils;
import co.dorsania.patientio.widget.CircleImageViewLoader;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class EnablePrivateMessagingFeatureHintFragment
    extends FeatureHintFragment {

  /**
   * Implemented by a parent that onAttach finds; it is called with the current user when the
   * settings write emits a response.
   */
  public interface IPrivateMessagingEnabledListener {
    void onPrivateMessagingEnabled(User user);
  }

  private IPrivateMessagingEnabledListener mPrivateMessagingEnabledListener;
  /**
   * Holds the settings write; getLoading reports true only while this is non-null and still
   * subscribed.
   */
  private Subscription                     mWriteValueSub;
  /**
   * Core.locker() holds the in-flight write under this key, so a recreated fragment can resume it
   * in onResume instead of sending it again.
   */
  private static final String              KEY_ENABLE_PRIVATE_MESSAGING = "KEY_ENABLE_PRIVATE_MESSAGING";

  /**
   * Only the patient id goes into the arguments; the user and branding are loaded later.
   */
  public static EnablePrivateMessagingFeatureHintFragment createInstance(String patientId) {

    EnablePrivateMessagingFeatureHintFragment fragment = new EnablePrivateMessagingFeatureHintFragment();
    Bundle args = new Bundle();
    ArgUtils.addPatientId(args, patientId);
    fragment.setArguments(args);

    return fragment;
  }

  // Lifecycle ---------------------------------------------------------------

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mPrivateMessagingEnabledListener = ListenerUtils.findParentListener(IPrivateMessagingEnabledListener.class, this, true);
  }

  /**
   * The cached user, branding and last write error are written to saved state, so a recreated
   * fragment skips reloading and keeps showing the error.
   */
  private User mUser;
  private Subscription mUserSub;
  private Branding mBranding;
  private Subscription mBrandingSub;
  private Throwable mWriteError;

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
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

    // Each getter returns an optional, so entries absent from the saved state become null and
    // trigger a fresh load in onResume.
    if (savedInstanceState != null) {
      mUser = ArgUtils.getUser(savedInstanceState).orNull();
      mBranding = ArgUtils.getBranding(savedInstanceState).orNull();
      mWriteError = ArgUtils.getThrowable(savedInstanceState).orNull();
    }

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();

    // The loads start and the locked write is re-attached before drawing, so processViews already
    // sees the right loading state.
    subscribeToUser();
    if (Core.locker().hasKey(KEY_ENABLE_PRIVATE_MESSAGING)) {
      subscribeToSettingsUpdateObservable(Core.locker().resume(KEY_ENABLE_PRIVATE_MESSAGING));
    }
    processViews();
  }

  private void subscribeToUser() {

    // The user is fetched only when not cached or restored, and any earlier load is cancelled
    // first. take(1) ends the stream after the first value, so later user changes are not picked
    // up.
    if (mUser == null) {
      cancelUserSub();
      mUserSub = Core.data().getUser(Core.data().getLoggedInUserIdValue().orNull())
          .valueStream()
          .observeOn(AndroidSchedulers.mainThread())
          .take(1)
          .subscribe(
              user -> {
                mUser = user;
                processViews();
              },
              throwable -> {
                Timber.e(throwable, "Failure to fetch user");
                // On failure mUser stays null, so a button tap sends nothing and only redraws.
                Toast.makeText(getActivity(), R.string.S_Patient_Error, Toast.LENGTH_LONG).show();
              }
          );
    } else {
      processViews();
    }
    // A branding failure is only logged, and the button keeps its default text color.
    if (mBranding == null) {
      cancelBrandingSub();
      mBrandingSub = Core.data().getUserBranding(Core.data().getLoggedInUserIdValue().orNull())
          .valueStream()
          .observeOn(AndroidSchedulers.mainThread())
          .take(1)
          .subscribe(
              branding -> {
                mBranding = branding;
                processViews();
              },
              throwable -> Timber.e(throwable, "Branding failure"));
    }
  }

  private void cancelUserSub() {
    if (mUserSub != null && !mUserSub.isUnsubscribed()) {
      mUserSub.unsubscribe();
    }
  }

  private void cancelBrandingSub() {
    if (mBrandingSub != null && !mBrandingSub.isUnsubscribed()) {
      mBrandingSub.unsubscribe();
    }
  }

  private void cancelAllLoadingSubs() {
    cancelUserSub();
    cancelBrandingSub();
  }

  // Hint fragment implementation --------------------------------------------

  @Override
  public void processBackground(ViewGroup bg) {
    bg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey));
  }

  @Override
  public void processTitleBarContainer(ViewGroup titleBarC) {
    titleBarC.setVisibility(View.GONE);
  }

  /**
   * Left empty because processTitleBarContainer hides the whole title bar.
   */
  @Override
  public void processTitleBarTitle(TextView tv) {
  }

  @Override
  public void processFeatureHintImage(CircleImageViewLoader iv) {
    iv.setVisibility(View.GONE);
  }

  @Override
  public void processFeatureHintTitle(TextView tv) {

    tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text_default_material_light));
    if (mWriteError != null) {
      tv.setText(R.string.S_Error_Bang);
    } else {
      tv.setText(R.string.S_Private_Messages_Disabled);
    }
  }

  @Override
  public void processFeatureHintBlurb(TextView tv) {

    tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text_default_material_light));
    // The throwable's localized message replaces the explanation; for example, the "Insufficient
    // data" error shows here. A null or empty message falls back to the standard text.
    if (mWriteError != null && !TextUtils.isEmpty(mWriteError.getLocalizedMessage())) {
      tv.setText(mWriteError.getLocalizedMessage());
    } else {
      tv.setText(R.string.S_By_Enabling_Private_Messages_Text);
    }
  }

  @Override
  public void processActionBtn(Button btn) {

    Timber.d("processActionBtn getLoading():" + getLoading());
    if (getLoading()) {
      btn.setEnabled(false);
      // Shifts the button below its own bottom edge: with bottom 900 and height 120 it moves down
      // 1020 px. The move is animated only when resumed; otherwise it is applied at once, so a
      // redraw before resume does not animate.
      float transY = btn.getBottom() + btn.getHeight();
      if (isResumed()) {
        btn.animate().translationY(transY).start();
      } else {
        btn.setTranslationY(transY);
      }
    } else {
      btn.setEnabled(true);
      if (isResumed()) {
        btn.animate().translationY(0).start();
      } else {
        btn.setTranslationY(0);
      }
    }
    if (mWriteError != null) {
      btn.setText(R.string.S_Try_Again);
    } else {
      btn.setText(R.string.S_Enable_Now);
    }
    if (mBranding != null && mBranding.hasColor("PRIMARY")) {
      btn.setTextColor(mBranding.getColor("PRIMARY"));
    }
    btn.setOnClickListener(v -> {
      // The error is cleared before sending, so a tap with no loaded user still redraws without
      // the error.
      mWriteError = null;
      if (mUser != null) {
        subscribeToSettingsUpdateObservable(generateEnablePrivateMessaging());
      }
      processViews();
    });
  }

  @Override
  public void processActionWorkingText(TextView tv) {

    tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text_default_material_light));
    if (getLoading()) {
      tv.setVisibility(View.VISIBLE);
      tv.setText(R.string.S_Updating_Setting_DOT);
    } else {
      tv.setVisibility(View.GONE);
      tv.setText(null);
    }
  }

  private void subscribeToSettingsUpdateObservable(Observable<Response<ResponseBody>> observable) {

    // Any earlier write subscription is dropped so that only one write reports back.
    if (mWriteValueSub != null && !mWriteValueSub.isUnsubscribed()) {
      mWriteValueSub.unsubscribe();
    }

    // reset error
    mWriteError = null;

    mWriteValueSub = observable
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            response -> {
              // On a response the lock is released before notifying the listener, so a later
              // resume does not replay the write.
              Core.locker().cancel(KEY_ENABLE_PRIVATE_MESSAGING);
              mPrivateMessagingEnabledListener.onPrivateMessagingEnabled(mUser);
            },
            throwable -> {
              // After onError the subscription counts as unsubscribed, so getLoading turns false
              // and the redraw shows the retry state.
              mWriteError = throwable;
              processViews();
            },
            () -> {
              // Clearing the field on completion makes getLoading false for the redraw.
              mWriteValueSub = null;
              processViews();
            }
        );
  }

  private Observable<Response<ResponseBody>> generateEnablePrivateMessaging() {
    Observable responseObservable;

    // A missing user or settings yields an error observable, which then appears as the error
    // blurb.
    if (mUser == null || mUser.getUserSettings() == null) {
      responseObservable = Observable.error(new Throwable("Insufficient data"));
    } else {
      // A new UserSettings is built from the current one and stored on mUser before the request is
      // sent.
      UserSettings us = new UserSettings(mUser.getUserSettings());
      us.setDirectMessagingAllowed(UserSettings.DirectMessagingAllowed.BY_IN_ORGANIZATION);

      mUser.setUserSettings(us);

      // The request goes to the first sponsor id and is wrapped by Core.locker() under the key, so
      // onResume can resume it.
      responseObservable =
          Core.locker().observe(KEY_ENABLE_PRIVATE_MESSAGING, Core.apiwriter()
              .generateUserSettingsUpdateObservable(mUser.getSponsorIds().get(0), mUser.getUserId(), us));

    }
    return responseObservable;
  }

  private boolean getLoading() {

    return mWriteValueSub != null && !mWriteValueSub.isUnsubscribed();
  }
	
	@Override
	public void onPause() {
		
		super.onPause();
		// The loads and the write subscription are dropped on pause. The lock is cancelled only
		// when the activity is finishing; otherwise it stays so the next resume can re-attach.
		cancelAllLoadingSubs();
		if (getActivity() != null && getActivity().isFinishing() && Core.locker().hasKey(KEY_ENABLE_PRIVATE_MESSAGING)) {
			Core.locker().cancel(KEY_ENABLE_PRIVATE_MESSAGING);
		}
		if (mWriteValueSub != null && !mWriteValueSub.isUnsubscribed()) {
			mWriteValueSub.unsubscribe();
		}
	}
}
