/*
 * Hosts one appointment form that creates a new appointment or edits or deletes an existing one.
 * Which of these happens depends on whether an appointment came in the launching intent. The form
 * fragment calls back saveAppointment or deleteAppointment. Each of these shows a progress dialog,
 * builds an API request observable and registers it with Core.locker() under a fixed key, so
 * onResume can subscribe again after the activity is recreated. Success dismisses the dialog and
 * finishes the activity; failure dismisses it and shows an error dialog instead.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.AppointmentInfoFragment;
import co.dorsania.patientio.fragment.ErrorDialogFragment;
import co.dorsania.patientio.fragment.ProgressBarDialogFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Appointment;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.server.ServiceError;
import co.dorsania.patientio.util.ArgUtils;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class AppointmentAddEditActivity extends BaseActivity
    implements AppointmentInfoFragment.Listener {

  /**
   * The only position there is; displayCurrentFragment switches on it.
   */
  private enum Position {APPOINTMENT_INFO}
  private static final String FRAGMENT_TAG_APPOINTMENT_INFO = "FRAGMENT_TAG_APPOINTMENT_INFO";
  private static final String STATE_TAG_CURRENT_POSITION = "STATE_TAG_CURRENT_POSITION";
  private static final String FRAGMENT_TAG_PROGRESS_BAR = "FRAGMENT_TAG_PROGRESS_BAR";
  private static final String FRAGMENT_TAG_DIALOG_ERROR = "FRAGMENT_TAG_DIALOG_ERROR";
  /**
   * Keys under which the save and delete request observables are held in Core.locker(); onResume
   * checks both to pick up a request still pending.
   */
  private static final String KEY_SAVE_APPT = "KEY_SAVE_APPT";
  private static final String KEY_DELETE_APPT = "KEY_DELETE_APPT";

  private String mPatientId;
  /**
   * Null means create mode; non-null means edit mode, where it is passed as the original to the
   * update call and is what delete removes.
   */
  private Appointment mAppointment;
  private Task mTask;

  private Position mCurrentPosition;
  private AppointmentInfoFragment mAppointmentInfoFragment;
  /**
   * Non-null while a request is running: saveAppointment and deleteAppointment do nothing while it
   * is set, and Back is ignored while it is visible.
   */
  private ProgressBarDialogFragment mProgressBarDialogFragment;
  private Subscription mSaveSubscription;
  private Subscription mDeleteSubscription;

  /**
   * Each extra is added only when present, so an empty patient id or a null task or appointment
   * comes back as null in onCreate.
   */
  public static Intent generateIntent(Context fromContext, String patientId, Task task, Appointment appointment) {
    Intent intent = new Intent(fromContext, AppointmentAddEditActivity.class);
    if (!TextUtils.isEmpty(patientId)) {
      ArgUtils.addPatientId(intent, patientId);
    }
    if (task != null) {
      ArgUtils.addTask(intent, task);
    }
    if (appointment != null) {
      ArgUtils.addAppointment(intent, appointment);
    }
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getIntent() != null) {
      mPatientId = ArgUtils.getPatientId(getIntent()).orNull();
      mAppointment = ArgUtils.getAppointment(getIntent()).orNull();
      mTask = ArgUtils.getTask(getIntent()).orNull();
    }
    // Always starts on the single form position.
    mCurrentPosition = Position.APPOINTMENT_INFO;

    if (!TextUtils.isEmpty(mPatientId)) {
      subscribeToUserBranding(mPatientId);
    }

    FragmentManager fragmentManager = getSupportFragmentManager();
    // After recreation the dialog and the form are found again by tag, and the form gets this
    // instance as its listener so its callbacks reach the live activity.
    mProgressBarDialogFragment = (ProgressBarDialogFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_PROGRESS_BAR);
    mAppointmentInfoFragment = (AppointmentInfoFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_APPOINTMENT_INFO);
    if(mAppointmentInfoFragment!=null) {
      mAppointmentInfoFragment.setListener(this);
    }

    if (getSupportActionBar()!=null) {
      if(mAppointment == null) {
        getSupportActionBar().setTitle(getString(R.string.S_New_Appointment));
      } else {
        getSupportActionBar().setTitle(getString(R.string.S_Edit_Appointment));
      }
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    displayCurrentFragment();
  }

  @Override
  public void onResume() {
    super.onResume();
    // A save or delete started before recreation is resubscribed here, so its result still
    // dismisses the dialog and then finishes or shows an error.
    if(Core.locker().hasKey(KEY_SAVE_APPT)) {
      Observable<Response<ResponseBody>> responseObservable = Core.locker().resume(KEY_SAVE_APPT);
      subscribeToSaveObservable(responseObservable);
    }
    if(Core.locker().hasKey(KEY_DELETE_APPT)) {
      Observable<Response<ResponseBody>> responseObservable = Core.locker().resume(KEY_DELETE_APPT);
      subscribeToDeleteObservable(responseObservable);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Unsubscribing only detaches this instance; the locker entries are cancelled only when the
    // activity is finishing, so a pending request survives a configuration change.
    cancelSub(mSaveSubscription);
    cancelSub(mDeleteSubscription);
    if (isFinishing()) {
      Core.locker().cancel(KEY_SAVE_APPT);
      Core.locker().cancel(KEY_DELETE_APPT);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable(STATE_TAG_CURRENT_POSITION, mCurrentPosition);
  }

  @Override
  public void onBackPressed() {
    // Back is swallowed while the progress dialog is visible, so the user cannot leave
    // mid-request.
    if((mProgressBarDialogFragment == null) || !mProgressBarDialogFragment.isVisible()) {
      super.onBackPressed();
    }
  }

  private void displayCurrentFragment() {
    switch (mCurrentPosition) {
      case APPOINTMENT_INFO:
        displayAppointmentInfo();
        break;

    }
  }

  private void displayAppointmentInfo(){
    // A new form is built only when none was restored, and the replace is committed only when it
    // is not already attached, so recreation never adds a second copy.
    if ((mAppointmentInfoFragment == null) || !mAppointmentInfoFragment.isAdded()) {
      if (mAppointmentInfoFragment == null) {
        mAppointmentInfoFragment = AppointmentInfoFragment.newInstance(mPatientId, mTask, mAppointment);
        mAppointmentInfoFragment.setListener(this);
      }
      FragmentManager fragment_manager = getSupportFragmentManager();
      FragmentTransaction ft = fragment_manager.beginTransaction();
      // The form goes straight into android.R.id.content because this activity sets no layout of
      // its own.
      ft.replace(android.R.id.content, mAppointmentInfoFragment, FRAGMENT_TAG_APPOINTMENT_INFO);
      ft.commit();
      mCurrentPosition = Position.APPOINTMENT_INFO;
    }
  }

  @Override
  public void saveAppointment(Appointment appointment) {
    // Guards against double submission: a second tap while a request runs is ignored.
    if(mProgressBarDialogFragment==null) {
      // Any earlier save entry is dropped before a new one is registered under the same key.
      Core.locker().cancel(KEY_SAVE_APPT);
      String sponsorId = Core.settings().getLoggedInPrimarySponsor().orNull();
      Observable<Response<ResponseBody>> apptObservable;
      // No original appointment means create; otherwise update, which is given both the original
      // and the edited copy.
      if (mAppointment == null) {
        mProgressBarDialogFragment =
            ProgressBarDialogFragment.newInstance(getResources().getString(R.string.S_Creating_Appointment_DOT));
        mProgressBarDialogFragment.show(getSupportFragmentManager(), FRAGMENT_TAG_PROGRESS_BAR);
        apptObservable = Core.apiwriter().generateAppointmentCreateObservable(appointment, mPatientId, sponsorId);
      } else {
        mProgressBarDialogFragment =
            ProgressBarDialogFragment.newInstance(getResources().getString(R.string.S_Editing_Appointment_DOT));
        mProgressBarDialogFragment.show(getSupportFragmentManager(), FRAGMENT_TAG_PROGRESS_BAR);
        apptObservable = Core.apiwriter()
            .generateAppointmentUpdateObservable(mAppointment, appointment, mPatientId, sponsorId);
      }
      // The locker wraps the request under KEY_SAVE_APPT, and the observable it returns is what
      // gets subscribed.
      subscribeToSaveObservable(Core.locker().observe(KEY_SAVE_APPT, apptObservable));
    }
  }

  private void subscribeToSaveObservable(Observable<Response<ResponseBody>> observable) {
    // Any earlier subscription is dropped so only one result handler is live.
    cancelSub(mSaveSubscription);
    mSaveSubscription = subscribeToNetworkObservable(observable);
  }

  @Override
  public void deleteAppointment(Appointment appointment) {
    if(mProgressBarDialogFragment==null) {
      Core.locker().cancel(KEY_DELETE_APPT);
      mProgressBarDialogFragment =
          ProgressBarDialogFragment.newInstance(getResources().getString(R.string.S_Deleting_Appointment_DOT));
      mProgressBarDialogFragment.show(getSupportFragmentManager(), FRAGMENT_TAG_PROGRESS_BAR);
      String sponsorId = Core.settings().getLoggedInPrimarySponsor().orNull();
      // Deletes mAppointment, the original from the intent, not the appointment argument.
      subscribeToDeleteObservable(Core.locker().observe(KEY_DELETE_APPT,
          Core.apiwriter().generateAppointmentDeleteObservable(mAppointment, mPatientId, sponsorId)));
    }
  }

  private void subscribeToDeleteObservable(Observable<Response<ResponseBody>> observable) {
    cancelSub(mDeleteSubscription);
    mDeleteSubscription = subscribeToNetworkObservable(observable);
  }

  private Subscription subscribeToNetworkObservable(Observable<Response<ResponseBody>> observable) {
    // Results are delivered on the main thread because both handlers touch fragments and the
    // success handler calls finish().
    return observable
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(response-> {
              // Clearing the reference lets saveAppointment and deleteAppointment accept a new
              // request after this one ends.
              if (mProgressBarDialogFragment!=null) {
                mProgressBarDialogFragment.dismiss();
                mProgressBarDialogFragment = null;
              }
              finish();
            },
            throwable -> {
              if (mProgressBarDialogFragment!=null) {
                mProgressBarDialogFragment.dismiss();
                mProgressBarDialogFragment = null;
              }
              // The failure is turned into a ServiceError and its localized message is shown; the
              // activity stays open so the user can retry.
              ServiceError error = ServerUtils.serviceErrorForThrowable(throwable);
              ErrorDialogFragment f = ErrorDialogFragment.newInstance(error.getLocalizedMessage());
              f.show(getSupportFragmentManager(), FRAGMENT_TAG_DIALOG_ERROR);
            }
        );
  }

  private void cancelSub(Subscription subscription) {
    // Accepts null and already-ended subscriptions.
    if(subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }
}
