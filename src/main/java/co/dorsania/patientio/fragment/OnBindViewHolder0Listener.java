/*
 * Click listener created while a row is bound. It remembers the adapter and that row's title-value
 * item, and on click it passes both the item and the clicked view to the adapter.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class OnBindViewHolder0Listener implements android.view.View.OnClickListener {
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter;
    /**
     * The item is captured when the listener is made, so a click reports the item the row held at
     * that time. It keeps doing so until a new listener replaces this one.
     */
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataTitleValue dataTitleValue;

    private OnBindViewHolder0Listener(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataTitleValue dataTitleValue) {
        this.adapter = debugSettingsAdapter;
        this.dataTitleValue = dataTitleValue;
    }

    private static android.view.View.OnClickListener get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataTitleValue dataTitleValue) {
        return new OnBindViewHolder0Listener(debugSettingsAdapter, dataTitleValue);
    }

    public static android.view.View.OnClickListener lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter, DebugSettingsFragmentMaterial.DebugSettingsAdapter.DataTitleValue dataTitleValue) {
        return new OnBindViewHolder0Listener(debugSettingsAdapter, dataTitleValue);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.adapter._lambda$onBindViewHolder$0(this.dataTitleValue, view);
    }
}
