package co.dorsania.patientio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;

/**
 * Dialog forcing the application logout.
 * Separating it into a fragment allows the corresponding alert dialog to be retained by the Fragment system.
 */
public class ForceLogoutDialogFragment extends DialogFragment {

  /**
   * Wrapping the dialog in a fragment lets the system recreate it after rotation instead of losing
   * it.
   */
  @SuppressWarnings("CodeBlock2Expr")
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog dialog = null;

    // Without an activity there is no context for the builder, and null is returned as the dialog.
    if (getActivity() != null) {
      // Building dialog
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      // The only button logs out, so this dialog gives no choice but to leave the session.
      builder.setMessage(R.string.S_Logged_out_with_error)
             // Logout
             .setPositiveButton(R.string.S_Logout, (dialogInterface, id) -> Core.loginstate().logout());

      // Result
      dialog = builder.create();
    }

    return dialog;
  }

}
