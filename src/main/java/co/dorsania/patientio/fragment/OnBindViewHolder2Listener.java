/*
 * Forwards clicks on a view to an adapter handler, passing only the view. The adapter given to the
 * factory is the sole captured value, and each factory call returns a new instance.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class OnBindViewHolder2Listener implements android.view.View.OnClickListener {
    private final DebugSettingsFragmentMaterial.DebugSettingsAdapter adapter;

    private OnBindViewHolder2Listener(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        this.adapter = debugSettingsAdapter;
    }

    private static android.view.View.OnClickListener get$Lambda(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        return new OnBindViewHolder2Listener(debugSettingsAdapter);
    }

    public static android.view.View.OnClickListener lambdaFactory$(DebugSettingsFragmentMaterial.DebugSettingsAdapter debugSettingsAdapter) {
        return new OnBindViewHolder2Listener(debugSettingsAdapter);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        // The handler receives no row data, so it can tell rows apart only through the view passed
        // here.
        this.adapter._lambda$onBindViewHolder$2(view);
    }
}
