/*
 * Callback that receives the full note text after a change.
 */
package co.dorsania.patientio.interfaces;

public interface INoteEditListener {
    void onNoteChanged(String noteText);
}
