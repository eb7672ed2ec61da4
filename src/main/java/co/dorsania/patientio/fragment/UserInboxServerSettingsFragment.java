/*
 * Lets the user turn direct patient messaging on or off. The change is made on a separate
 * UserSettings object built from the user's settings, so the user's own settings stay as they
 * were. The working settings survive recreation through the saved instance state. Pressing the
 * menu's done item passes the user id, the edited settings and a changed flag to the parent
 * IUserSettingsUpdateListener; this fragment does not save anything itself.
 */
package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import co.dorsania.patientio.interfaces.IUserSettingsUpdateListener;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.sdk.model.UserSettings;
import co.dorsania.patientio.util.ListenerUtils;

/**
 * Shows / edits the {@link User} inbox settings that are stored on the server.
 */
public class UserInboxServerSettingsFragment extends Fragment {

    private static final String STATE_NOTIFICATION_SETTINGS = "STATE_NOTIFICATION_SETTINGS";

    private static final String ARG_USER = "ARG_USER";

    @Bind(R.id.patient_messages_switch)
    Switch mPatientMessagesSwitch;

    private IUserSettingsUpdateListener mListener;

    /**
     * The working settings that the switch edits. They are compared with mUser's settings when
     * done is pressed.
     */
    private UserSettings mSettings;
    private User mUser;

    /**
     * Create a new instance of this fragment
     * @param user The {@link User} to show / edit settings for
     */
    public static UserInboxServerSettingsFragment createInstance(final User user)
    {
        final UserInboxServerSettingsFragment instance = new UserInboxServerSettingsFragment();
        final Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        instance.setArguments(args);
        return instance;
    }

    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
        {
            // The switch stores only two values: checked becomes BY_IN_ORGANIZATION and unchecked
            // becomes BY_NONE.
            if (buttonView == mPatientMessagesSwitch)
            {
                if (isChecked)
                {
                    mSettings.setDirectMessagingAllowed(UserSettings.DirectMessagingAllowed.BY_IN_ORGANIZATION);
                }
                else
                {
                    mSettings.setDirectMessagingAllowed(UserSettings.DirectMessagingAllowed.BY_NONE);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so that the done item from onCreateOptionsMenu appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mListener = ListenerUtils.findParentListener(IUserSettingsUpdateListener.class, this, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
    {
        View v = inflater.inflate(R.layout.fragment_user_server_settings, container, false);
        ButterKnife.bind(this, v);

        mUser = getArguments().getParcelable(ARG_USER);

        // Saved state takes priority over the user's settings, so edits made before recreation are
        // kept. A user without settings starts from an empty UserSettings.
        if (savedInstance != null)
        {
            mSettings = savedInstance.getParcelable(STATE_NOTIFICATION_SETTINGS);
        }
        else if (mUser != null && mUser.getUserSettings() != null)
        {
            /** create a copy of the user's settings */
            mSettings = new UserSettings(mUser.getUserSettings());
        }
        else
        {
            mSettings = new UserSettings();
        }

        // Only BY_IN_ORGANIZATION shows as checked. Null or any other value shows as unchecked.
        mPatientMessagesSwitch.setChecked(mSettings != null && mSettings.getDirectMessagingAllowed() != null
                && mSettings.getDirectMessagingAllowed() == UserSettings.DirectMessagingAllowed.BY_IN_ORGANIZATION);
        // The listener is attached after setChecked, so setting the initial state does not write
        // back into mSettings.
        mPatientMessagesSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
        return v;
    }


    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_NOTIFICATION_SETTINGS, mSettings);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_notification_settings, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        final MenuItem doneItem = menu.findItem(R.id.menu_notification_settings_done);
        // mutate gives this item its own drawable state. Without it, the tint could also change
        // other users of the same icon drawable.
        Drawable doneIcon = doneItem.getIcon().mutate();
        doneIcon.setColorFilter(getResources().getColor(R.color.menu_icon), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == R.id.menu_notification_settings_done)
        {
            // The changed flag compares the edited settings with the user's original settings
            // using UserSettings.equals. The listener gets the flag and decides what to do with
            // it.
            final boolean settingsChanged = !mSettings.equals(mUser.getUserSettings());
            mListener.onUserSettingsPrepared(mUser.getUserId(), mSettings, settingsChanged);
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

}
