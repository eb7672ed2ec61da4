/*
 * Click listener for a string-setting row. It stores the adapter, the string item and the row
 * position it was given, and on click forwards them with the clicked view to the adapter's
 * handler.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class OnBindViewHolder25Listener implements android.view.View.OnClickListener {
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter;
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataSettingString dataSettingString;
    /**
     * The position is fixed when the listener is created. If rows move and this row is not
     * rebound, it can point at a different row than the one clicked.
     */
    private final int position;

    private OnBindViewHolder25Listener(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataSettingString dataSettingString, int position) {
        this.adapter = debugSettingsAdapter;
        this.dataSettingString = dataSettingString;
        this.position = position;
    }

    private static android.view.View.OnClickListener get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataSettingString dataSettingString, int position) {
        return new OnBindViewHolder25Listener(debugSettingsAdapter, dataSettingString, position);
    }

    public static android.view.View.OnClickListener lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataSettingString dataSettingString, int position) {
        // Builds a separate listener for each row, so each click carries that row's own item and
        // position.
        return new OnBindViewHolder25Listener(debugSettingsAdapter, dataSettingString, position);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.adapter._lambda$onBindViewHolder$25(this.dataSettingString, this.position, view);
    }
}
