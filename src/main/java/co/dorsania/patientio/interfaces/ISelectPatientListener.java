/*
 * Callback that receives the Patient chosen in a selection.
 */
package co.dorsania.patientio.interfaces;

import co.dorsania.patientio.sdk.model.Patient;

public interface ISelectPatientListener {
    void onPatientSelected(Patient patient);
}
