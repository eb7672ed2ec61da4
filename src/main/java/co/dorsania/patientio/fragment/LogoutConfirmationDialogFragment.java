package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;

/**
 * Asks before logging out, with a longer warning when a time card is still running. Both positive
 * buttons call the same logout.
 */
public class LogoutConfirmationDialogFragment extends DialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
    Dialog dialog = null;
    Activity activity = getActivity();
    // With no attached activity no builder is made and null is returned from onCreateDialog.
    if (activity != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      // If there is a time card running, show the confirmation dialog with more information about logging out
      if (Core.settings().getActiveTimeCardId().isPresent()) {
        builder.setTitle(R.string.S_Confirm_Logout)
            .setMessage(R.string.S_Confirm_Logout_Body)
            .setPositiveButton(R.string.S_Logout, (dialog2, id) -> Core.loginstate().logout())
            .setNegativeButton(R.string.S_Cancel, (dialog3, id) -> dialog3.dismiss());
        dialog = builder.create();
      } else {
        builder.setMessage(R.string.S_Logout_CONFIRMATION)
            .setPositiveButton(R.string.S_Logout, (dialog2, id) -> Core.loginstate().logout())
            .setNegativeButton(R.string.S_Cancel, (dialog3, id) -> dialog3.dismiss());
        dialog = builder.create();
      }
    }
    // Create the AlertDialog object and return it
    return dialog;
  }
}
