/*
 * Shows switches that edit a user's notification delivery choices and hands the edited settings to
 * a parent listener. The user arrives as a parcelable argument. onCreateView builds a working
 * UserSettings from saved state, from the user's settings, or as a fresh instance, then sets each
 * switch from it. One shared change listener only changes that working object. Nothing is sent
 * until the done menu item passes the user id, the settings and a dirty flag to the listener found
 * at attach.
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
import co.dorsania.patientio.interfaces.IUserSettingsUpdateListener;
import co.dorsania.patientio.sdk.model.MessageType;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.sdk.model.UserSettings;
import co.dorsania.patientio.util.ListenerUtils;

import java.util.EnumSet;

public class UserNotificationServerSettingsFragment extends Fragment {
	private static final String ARG_USER = "ARG_USER";
	private static final String STATE_NOTIFICATION_SETTINGS = "STATE_NOTIFICATION_SETTINGS";


	@Bind(R.id.private_messages_container)
	ViewGroup mPrivateMessageSettingsContainer;

	@Bind(R.id.org_messages_container)
	ViewGroup mOrgMessageSettingsContainer;

	@Bind(R.id.private_message_push_reminders_switch)
	Switch mPrivatePushMessagesSwitch;

	@Bind(R.id.org_message_push_reminders_switch)
	Switch mOrgPushMessagesSwitch;

	@Bind(R.id.org_message_email_reminders_switch)
	Switch mOrgEmailMessagesSwitch;

	private User mUser;
	private UserSettings mSettings;
	private IUserSettingsUpdateListener mListener;

	/**
	 * All three switches share this listener, which tells them apart by reference. Each switch
	 * adds or removes one MessageType in one set; for example, unchecking the org email switch
	 * removes EMAIL from the organization set. Null sets are first replaced with empty EnumSets so
	 * add and remove never act on null.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			if (mSettings.getDirectMessageNotificationTypes() == null) {
				mSettings.setDirectMessageNotificationTypes(EnumSet.noneOf(MessageType.class));
			}

			if (mSettings.getOrganizationMessageNotificationTypes() == null) {
				mSettings.setOrganizationMessageNotificationTypes(EnumSet.noneOf(MessageType.class));
			}

			if (compoundButton == mPrivatePushMessagesSwitch) {
				if (compoundButton.isChecked()) {
					mSettings.getDirectMessageNotificationTypes().add(MessageType.PUSH);
				} else {
					mSettings.getDirectMessageNotificationTypes().remove(MessageType.PUSH);
				}
			} else if (compoundButton == mOrgEmailMessagesSwitch) {
				if (compoundButton.isChecked()) {
					mSettings.getOrganizationMessageNotificationTypes().add(MessageType.EMAIL);
				} else {
					mSettings.getOrganizationMessageNotificationTypes().remove(MessageType.EMAIL);
				}
			} else if (compoundButton == mOrgPushMessagesSwitch) {
				if (compoundButton.isChecked()) {
					mSettings.getOrganizationMessageNotificationTypes().add(MessageType.PUSH);
				} else {
					mSettings.getOrganizationMessageNotificationTypes().remove(MessageType.PUSH);
				}
			}
		}
	};

	/**
	 * The user is stored in the arguments Bundle, so it is kept when the fragment is recreated;
	 * onCreateView reads it back from there.
	 */
	public static UserNotificationServerSettingsFragment createInstance(User user) {
		UserNotificationServerSettingsFragment fragment = new UserNotificationServerSettingsFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_USER, user);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's menu, and with it the done item, is not shown.
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Looked up at attach so that onOptionsItemSelected can report the finished settings to
		// it.
		mListener = ListenerUtils.findParentListener(IUserSettingsUpdateListener.class, this, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		View view = inflater.inflate(R.layout.fragment_user_notification_server_settings, container, false);
		ButterKnife.bind(this, view);

		mUser = getArguments().getParcelable(ARG_USER);

		// Saved state takes precedence over the arguments, so edits made before recreation are
		// kept rather than reset to the user's stored values.
		if (savedInstance != null) {
			mSettings = savedInstance.getParcelable(STATE_NOTIFICATION_SETTINGS);
		} else {
			// Builds the working settings from the user's settings; with no user or no settings, a
			// default instance is used instead.
			if (mUser != null ? mUser.getUserSettings() != null : false) {
				mSettings = new UserSettings(mUser.getUserSettings());
			} else {
				mSettings = new UserSettings();
			}
		}

		// Hides the private section when direct messaging is BY_NONE; its switch is still set and
		// wired below.
		if ((mSettings != null ? mSettings.getDirectMessagingAllowed() : null) == UserSettings.DirectMessagingAllowed.BY_NONE) {
			mPrivateMessageSettingsContainer.setVisibility(View.GONE);
		}

		// A null set counts as unchecked. For example, organization types of {EMAIL} give org push
		// off and org email on.
		mPrivatePushMessagesSwitch.setChecked(mSettings.getDirectMessageNotificationTypes() != null && mSettings.getDirectMessageNotificationTypes().contains(MessageType.PUSH));
		mOrgPushMessagesSwitch.setChecked(mSettings.getOrganizationMessageNotificationTypes() != null && mSettings.getOrganizationMessageNotificationTypes().contains(MessageType.PUSH));
		mOrgEmailMessagesSwitch.setChecked(mSettings.getOrganizationMessageNotificationTypes() != null && mSettings.getOrganizationMessageNotificationTypes().contains(MessageType.EMAIL));

		// Listeners are attached only after the initial setChecked calls, so filling in the
		// switches does not run the change handler.
		mOrgPushMessagesSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
		mOrgEmailMessagesSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
		mPrivatePushMessagesSwitch.setOnCheckedChangeListener(mCheckedChangeListener);

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the working settings, not the user, so after restore the switches show the unsent
		// edits.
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
		MenuItem doneItem = menu.findItem(R.id.menu_notification_settings_done);
		// mutate gives this icon its own drawable state, so the tint does not spread to other uses
		// of the same drawable. SRC_ATOP tints only the icon's drawn pixels.
		doneItem.getIcon().mutate().setColorFilter(getResources().getColor(R.color.menu_icon), PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_notification_settings_done) {
			// The dirty flag is true when the working settings are not equal to the user's
			// getPatientSettings value. Returning true marks the done item as handled.
			boolean userSettingsDirty = !(mSettings.equals(mUser.getPatientSettings()));
			mListener.onUserSettingsPrepared(mUser.getUserId(), mSettings, userSettingsDirty);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
