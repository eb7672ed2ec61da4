/*
 * Hosts the patient notification settings screen and closes once the user's edits are saved or
 * found unchanged. A launcher builds the intent with the patient user, and onCreate adds the
 * settings fragment for that user. When the fragment reports prepared settings, unchanged settings
 * close the screen at once. Changed settings swap in an update fragment, which is put on the back
 * stack and gets the branding pool, user id and settings. When that fragment reports completion,
 * the screen finishes.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.PatientServerSettingsFragment;
import co.dorsania.patientio.fragment.UpdateUserSettingsDownloadFragment;
import co.dorsania.patientio.sdk.model.PatientSettings;
import co.dorsania.patientio.sdk.model.User;

public class PatientServerSettingsActivity extends BaseActivity implements PatientServerSettingsFragment.INotificationSettingsUpdateListener, UpdateUserSettingsDownloadFragment.IUpdateUserSettingsCompleteListener {
	private static final String ARG_USER = "ARG_USER";

	private static final String FTAG_NOTIFICATION_SETTINGS = "FTAG_NOTIFICATION_SETTINGS";
	private static final String FTAG_LOADING = "FTAG_LOADING";

	/**
	 * Branding pool passed to every update fragment; it is never reassigned here.
	 */
	private String mBrandingPool = "PATIENT";

	public static Intent getIntent(final Context context, final User patient) {
		final Intent intent = new Intent(context, PatientServerSettingsActivity.class);
		intent.putExtra(ARG_USER, patient);

		return intent;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_server_settings);

		final FragmentManager fragmentManager = getSupportFragmentManager();
		// Both tags are checked because after recreation the fragment manager restores whichever
		// fragment was showing, settings or loading, and adding the settings fragment again would
		// stack a duplicate.
		if (fragmentManager.findFragmentByTag(FTAG_NOTIFICATION_SETTINGS) == null &&
				fragmentManager.findFragmentByTag(FTAG_LOADING) == null) {
			// The activity must be started with an intent from getIntent(context, patient), since
			// the user extra is dereferenced without a null check.
			final User userData = getIntent().getParcelableExtra(ARG_USER);

			subscribeToUserBranding(userData.getUserId());

			final PatientServerSettingsFragment fragment = PatientServerSettingsFragment.createInstance(userData);
			final FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.root_container, fragment, FTAG_NOTIFICATION_SETTINGS);
			transaction.commit();
		}

		setTitle(R.string.S_Notifications);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean eventConsumed;
		switch (item.getItemId()) {
			// The Up arrow acts like the back key, so during an update it returns to the settings
			// fragment.
			case android.R.id.home:
				onBackPressed();
				eventConsumed = true;
				break;
			default:
				eventConsumed = super.onOptionsItemSelected(item);
		}

		return eventConsumed;
	}

	@Override
	public void onNotificationSettingsPrepared(final String userId, final PatientSettings settings, final boolean dirty) {
		// For example, dirty false closes the screen with no update fragment, while dirty true
		// hands the settings to startUpdate.
		if (!dirty) {
			onUserSettingsUpdated(userId);
		} else {
			startUpdate(userId, settings);
		}
	}

	@Override
	public void onUserSettingsUpdated(final String userId) {
		// Reached both directly for unchanged settings and from the update fragment when its
		// update completes.
		finish();
	}

	private void startUpdate(final String userId, final PatientSettings settings) {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		// The tag check keeps a repeated prepared callback from starting a second update.
		if (fragmentManager.findFragmentByTag(FTAG_LOADING) == null) {
			final UpdateUserSettingsDownloadFragment fragment = UpdateUserSettingsDownloadFragment.newInstance(mBrandingPool, userId, settings);
			final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.root_container, fragment, FTAG_LOADING);
			// With the replace on the back stack, pressing back brings the settings fragment back.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}
}
