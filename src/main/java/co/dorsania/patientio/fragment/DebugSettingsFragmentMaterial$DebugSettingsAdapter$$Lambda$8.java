/*
 * Turns a View click into a call to _lambda$onBindViewHolder$12 on the DebugSettingsAdapter held
 * since lambdaFactory$ built this listener. The listener keeps no state of its own.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * View click listener forwarding to the adapter's lambda body.
 */
final class DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$8 implements View.OnClickListener {
  private final DebugSettingsFragmentMaterial.DebugSettingsAdapter arg$1;

  private DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$8(DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter) {
    this.arg$1 = adapter;
  }

  private static View.OnClickListener get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter) {
    return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$8(adapter);
  }

  public static View.OnClickListener lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter) {
    return new DebugSettingsFragmentMaterial$DebugSettingsAdapter$$Lambda$8(adapter);
  }

  @LambdaForm$Hidden
  @Override
  public void onClick(View view) {
    // The clicked view is the only value passed; apart from the adapter, nothing else is captured.
    arg$1._lambda$onBindViewHolder$12(view);
  }
}
