/*
 * TextWatcher adapter whose only hook is onTextUpdate. It is called from afterTextChanged with the
 * whole text as a String, or with null when the Editable is null; the other two callbacks do
 * nothing.
 */
package co.dorsania.patientio.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that only reports the new text after each change.
 */
public abstract class TextWatcherShort implements TextWatcher {

    public abstract void onTextUpdate(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextUpdate(s == null ? null : s.toString());
    }
}
