/*
 * Turns a dialog button click into a call on one DebugSettingsAdapter. lambdaFactory$ builds a new
 * listener around the adapter it is given. Each onClick passes the dialog and the pressed index on
 * to _lambda$null$3 unchanged, and the listener keeps no other state.
 */
package co.dorsania.patientio.fragment;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Dialog click listener forwarding to the adapter's lambda body.
 */
final class DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$40 implements DialogInterface.OnClickListener {
  /**
   * Set once in the constructor and final, so every click reaches the same adapter instance this
   * listener was built with.
   */
  private final DebugSettingsFragmentMaterial.DebugSettingsAdapter arg$1;

  private DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$40(DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter) {
    this.arg$1 = adapter;
  }

  private static DialogInterface.OnClickListener get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter) {
    return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$40(adapter);
  }

  public static DialogInterface.OnClickListener lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter) {
    return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$40(adapter);
  }

  @LambdaForm$Hidden
  @Override
  public void onClick(DialogInterface dialog, int which) {
    arg$1._lambda$null$3(dialog, which);
  }
}
