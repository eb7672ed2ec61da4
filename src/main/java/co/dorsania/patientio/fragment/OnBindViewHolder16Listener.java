/*
 * Click listener with no captured state. The factory returns one shared instance, and every click
 * goes to a static adapter handler along with the clicked view.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class OnBindViewHolder16Listener implements android.view.View.OnClickListener {
    private static final OnBindViewHolder16Listener instance = new OnBindViewHolder16Listener();

    private OnBindViewHolder16Listener() {
    }

    public static android.view.View.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        DebugSettingsFragmentMaterial.DebugSettingsAdapter._lambda$onBindViewHolder$16(view);
    }
}
