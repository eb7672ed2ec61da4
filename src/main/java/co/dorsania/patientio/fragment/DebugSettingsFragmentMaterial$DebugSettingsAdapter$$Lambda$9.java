/*
 * Turns a View click into a call to _lambda$onBindViewHolder$13 on a DebugSettingsAdapter, along
 * with a DataPushType fixed when the listener was made. lambdaFactory$ returns a new instance on
 * every call, so separate rows can keep different type values.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * View click listener forwarding to the adapter's lambda body.
 */
final class DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$9 implements View.OnClickListener {
  private final DebugSettingsFragmentMaterial.DebugSettingsAdapter arg$1;
  /**
   * Final and set only in the constructor, so the type forwarded on click is always the one given
   * to lambdaFactory$.
   */
  private final DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataPushType arg$2;

  private DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$9(DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataPushType type) {
    this.arg$1 = adapter;
    this.arg$2 = type;
  }

  private static View.OnClickListener get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataPushType type) {
    return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$9(adapter, type);
  }

  public static View.OnClickListener lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataPushType type) {
    return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$9(adapter, type);
  }

  @LambdaForm$Hidden
  @Override
  public void onClick(View view) {
    arg$1._lambda$onBindViewHolder$13(arg$2, view);
  }
}
