/*
 * Reuses the login layout with forgot-password and remember-me hidden, and fills the username from
 * settings with its field locked. submit compares the typed text with the stored password. On a
 * match, it clears the re-enter flag and the attempt count, then finishes the host activity or
 * starts the launcher, depending on mHasBackStack. On a mismatch, it lowers the stored attempt
 * count and either logs out or shows an error dialog.
 */
package co.dorsania.patientio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.LauncherActivity;
import co.dorsania.patientio.branding.ui.BrandingEditText;
import co.dorsania.patientio.provider.data.Core;

/**
 * Asks the logged-in user for the password again after the app stood idle. The right password
 * resumes where the user was; each wrong one uses up an attempt, and when none are left the user
 * is logged out.
 */
public class ReenterPasswordFragment extends Fragment {

    private static final String FRAGMENT_TAG_DIALOG_ERROR = "FRAGMENT_TAG_DIALOG_ERROR";

    private BrandingEditText mPasswordBrandingEditText;

    /**
     * Defaults to true, so unless the host says otherwise a right password only finishes the host
     * activity.
     */
    private boolean mHasBackStack = true;

    /**
     * With a back stack, a right password returns to the screen below; without one it starts the
     * app's launcher.
     */
    public void setHasBackStack(boolean hasBackStack) {
        mHasBackStack = hasBackStack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        view.findViewById(R.id.forgot_password_text).setVisibility(View.GONE);
        view.findViewById(R.id.remember_me_checked_text).setVisibility(View.GONE);
        BrandingEditText userNameEditText = view.findViewById(R.id.username_edittext);
        userNameEditText.setText(Core.settings().getUsername().or(""));
        userNameEditText.setEnabled(false);
        mPasswordBrandingEditText = view.findViewById(R.id.password_edittext);
        view.findViewById(R.id.login_button).setOnClickListener(v -> submit());
        return view;
    }

    private void submit() {
        // Null text counts as an empty string.
        String password = mPasswordBrandingEditText.getText() != null ? mPasswordBrandingEditText.getText().toString() : "";
        // With no stored password, no attempt can match.
        if (Core.settings().getPassword().isPresent() && Core.settings().getPassword().get().equals(password)) {
            Core.settings().setShowReenterPassword(false);
            Core.settings().setReenterPasswordAttempts(0);
            if (mHasBackStack) {
                getActivity().finish();
            } else {
                startLauncher();
            }
            return;
        }
        // A missing count counts as 1, so the first wrong entry leaves 0 and logs out; a stored 3
        // leaves 2 and shows the dialog.
        int attemptsLeft = Core.settings().getReenterPasswordAttempts().or(1) - 1;
        Core.settings().setReenterPasswordAttempts(attemptsLeft);
        // Clears the field so the next try starts empty.
        mPasswordBrandingEditText.setText("");
        if (attemptsLeft <= 0) {
            // The re-enter flag is cleared before the logout and the launcher restart.
            Core.settings().setShowReenterPassword(false);
            Core.loginstate().logout();
            startLauncher();
        } else {
            // Shown under a fixed tag on the fragment's manager.
            ErrorDialogFragment.newInstance(getString(R.string.S_Current_Password_Invalid))
                    .show(getFragmentManager(), FRAGMENT_TAG_DIALOG_ERROR);
        }
    }

    private void startLauncher() {
        Intent intent = new Intent(getActivity(), LauncherActivity.class);
        // NEW_TASK with CLEAR_TASK starts the launcher as the root of a fresh task and removes
        // every screen below, so back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
