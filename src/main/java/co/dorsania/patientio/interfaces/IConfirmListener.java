/*
 * Callback reporting confirm or cancel, with the sender and a metadata Bundle.
 */
package co.dorsania.patientio.interfaces;

import android.os.Bundle;

public interface IConfirmListener {
    void onConfirm(Object sender, Bundle metadata);
    void onCancel(Object sender, Bundle metadata);
}
