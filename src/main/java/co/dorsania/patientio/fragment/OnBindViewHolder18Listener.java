/*
 * Holds a reference to the adapter and routes each click on its view to the adapter's handler,
 * passing the view. Every factory call creates a fresh listener.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

final class OnBindViewHolder18Listener implements android.view.View.OnClickListener {
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter;

    private OnBindViewHolder18Listener(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        this.adapter = debugSettingsAdapter;
    }

    private static android.view.View.OnClickListener get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        return new OnBindViewHolder18Listener(debugSettingsAdapter);
    }

    public static android.view.View.OnClickListener lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        return new OnBindViewHolder18Listener(debugSettingsAdapter);
    }

    @Override
    public void onClick(View view) {
        // Nothing is checked first, so the handler runs for every click delivered to this
        // listener.
        this.adapter._lambda$onBindViewHolder$18(view);
    }
}
