/*
 * Click listener for a toggle row. It captures the adapter, the toggle item and the row's position
 * when made, and a click passes the item, the position and the clicked view to the adapter's
 * toggle handler.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class OnBindViewHolder22Listener implements android.view.View.OnClickListener {
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter;
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataSettingToggle dataSettingToggle;
    /**
     * This is the position at bind time. If rows are inserted or removed above this one without
     * rebinding it, the value no longer matches the row's current position.
     */
    private final int position;

    private OnBindViewHolder22Listener(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataSettingToggle dataSettingToggle, int position) {
        this.adapter = debugSettingsAdapter;
        this.dataSettingToggle = dataSettingToggle;
        this.position = position;
    }

    private static android.view.View.OnClickListener get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataSettingToggle dataSettingToggle, int position) {
        return new OnBindViewHolder22Listener(debugSettingsAdapter, dataSettingToggle, position);
    }

    public static android.view.View.OnClickListener lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataSettingToggle dataSettingToggle, int position) {
        // A new listener is needed for each bind because the item and position differ from row to
        // row.
        return new OnBindViewHolder22Listener(debugSettingsAdapter, dataSettingToggle, position);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.adapter._lambda$onBindViewHolder$22(this.dataSettingToggle, this.position, view);
    }
}
