/*
 * Shows a settings screen with three switches: email reminders, showing health data, and push
 * notifications for direct messages. The switches edit a working PatientSettings instance, not the
 * user's own. createInstance passes the user in as a Parcelable argument. onCreateView chooses the
 * working instance, sets the switches from it and then attaches one shared listener that writes
 * each toggle back. onSaveInstanceState keeps the instance across recreation. Tapping the done
 * menu item hands a new instance, plus a changed flag, to a parent listener found in onAttach.
 */
package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.sdk.model.MessageType;
import co.dorsania.patientio.sdk.model.PatientSettings;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.util.ListenerUtils;

import java.util.EnumSet;

public class PatientServerSettingsFragment extends Fragment {
    private static final String ARG_USER = "ARG_USER";
    private static final String STATE_NOTIFICATION_SETTINGS = "STATE_NOTIFICATION_SETTINGS";

    @Bind(R.id.email_reminders_switch)
    Switch mEmailReminderSwitch;
    @Bind(R.id.personal_notifications_switch)
    Switch mShowHealthDataSwitch;
    @Bind(R.id.private_message_push_reminders_switch)
    Switch mPrivateMessagePushNotificationSwitch;

    private User mUser;
    private INotificationSettingsUpdateListener mListener;
    private PatientSettings mSettings;


    /**
     * One listener serves all three switches and tells them apart by comparing the CompoundButton
     * reference with each bound field. It reads isChecked() rather than the boolean argument.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Only the direct-message set is tested for null, but both the direct and the general
            // message sets are then replaced with empty EnumSets. This makes sure the PUSH add and
            // remove below always have a set to work on.
            if (mSettings.getNewDirectMessageNotificationTypes() == null) {
                mSettings.setNewDirectMessageNotificationTypes(EnumSet.noneOf(MessageType.class));
                mSettings.setNewMessageNotificationTypes(EnumSet.noneOf(MessageType.class));
            }
            if (compoundButton == mEmailReminderSwitch) {
                mSettings.setAllowEmailReminders(compoundButton.isChecked());
            } else if (compoundButton == mShowHealthDataSwitch) {
                mSettings.setShowHealthData(compoundButton.isChecked());
            } else if (compoundButton == mPrivateMessagePushNotificationSwitch) {
                // Only MessageType.PUSH is added or removed; any other types already in the
                // direct-message set are left as they are.
                if (compoundButton.isChecked()) {
                    mSettings.getNewDirectMessageNotificationTypes().add(MessageType.PUSH);
                } else {
                    mSettings.getNewDirectMessageNotificationTypes().remove(MessageType.PUSH);
                }
            }
        }
    };

    /**
     * The user travels in the arguments Bundle, which the framework keeps when it recreates the
     * fragment; onCreateView reads it back from there.
     */
    public static PatientServerSettingsFragment createInstance(User user) {
        PatientServerSettingsFragment fragment = new PatientServerSettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the framework to call onCreateOptionsMenu and onPrepareOptionsMenu, which
        // supply the done item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onOptionsItemSelected calls mListener without a null check, so this lookup has to
        // produce a listener before the done item is tapped.
        mListener = ListenerUtils.findParentListener(INotificationSettingsUpdateListener.class, this, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_patient_server_settings, container, false);
        ButterKnife.bind(this, view);
        // mUser stays the reference point: its settings are copied below and later compared in
        // onOptionsItemSelected.
        mUser = getArguments().getParcelable(ARG_USER);

        // figure out which settings we should be setup with
        if (savedInstance != null) {
            // Saved state wins over the user's settings, so toggles made before a configuration
            // change survive it.
            mSettings = savedInstance.getParcelable(STATE_NOTIFICATION_SETTINGS);
        } else if (mUser.getPatientSettings() != null) {
            // A separate instance is built from the user's settings, so toggling changes mSettings
            // and the done handler can compare it with the user's.
            mSettings = new PatientSettings(mUser.getPatientSettings());
        } else {
            mSettings = new PatientSettings();
        }

        // setup switches
        mEmailReminderSwitch.setChecked(mSettings != null ? mSettings.isAllowEmailReminders() : false);
        // Unlike the line above, this has no null guard; all three branches above assign
        // mSettings, and only a Bundle without the key could leave it null.
        mShowHealthDataSwitch.setChecked(mSettings.isShowHealthData());
        // A null direct-message set shows as off, the same as a set without PUSH.
        mPrivateMessagePushNotificationSwitch.setChecked(mSettings.getNewDirectMessageNotificationTypes() != null && mSettings.getNewDirectMessageNotificationTypes().contains(MessageType.PUSH));
        // Listeners are attached only after the initial setChecked calls, so setting the initial
        // states does not run the listener and write to mSettings.
        mEmailReminderSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
        mShowHealthDataSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
        mPrivateMessagePushNotificationSwitch.setOnCheckedChangeListener(mCheckedChangeListener);

        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_NOTIFICATION_SETTINGS, mSettings);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_notification_settings, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.menu_notification_settings_done);
        // mutate() gives this icon its own drawable state, so the colour filter does not tint
        // other users of the same drawable resource.
        item.getIcon().mutate().setColorFilter(getResources().getColor(R.color.menu_icon), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        if (item.getItemId() == R.id.menu_notification_settings_done) {
            // The changed flag is computed against the user's original settings, not against the
            // state saved before recreation.
            boolean settingsChanged = !mSettings.equals(mUser.getPatientSettings());
            // A new instance is passed so the receiver does not share the object that the switches
            // keep editing.
            mListener.onNotificationSettingsPrepared(mUser.getUserId(), new PatientSettings(mSettings), settingsChanged);
            value = true;
        } else {
            value = super.onOptionsItemSelected(item);
        }
        return value;
    }

    /**
     * Implemented by a parent of this fragment, found in onAttach, which receives the edited
     * settings when done is tapped.
     */
    public interface INotificationSettingsUpdateListener {
        void onNotificationSettingsPrepared(String userId, PatientSettings patientSettings, boolean settingsChanged);
    }
}
