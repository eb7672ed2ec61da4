/*
 * Row data for a drop-down choice: the prompt, which also becomes the row title, the adapter of
 * options, the selected position and an initialized flag.
 */
package co.dorsania.patientio.widget;

import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

public class ListViewRowSpinner extends ListViewRowData {

    private String mPrompt;
    private SpinnerAdapter mSpinnerAdapter;
    private boolean mIsInitialized = false;
    /**
     * -1 means no position has been selected yet; adapter positions start at 0.
     */
    private int mSelection = -1;

    public ListViewRowSpinner(String prompt) {
        super(prompt);

        mPrompt = prompt;
    }

    public String getPrompt() {
        return mPrompt;
    }
    public void setPrompt(String prompt) { mPrompt = prompt; }

    public SpinnerAdapter getAdapter() {
        return mSpinnerAdapter;
    }
    public void setAdapter(ArrayAdapter adapter) {
        // Sets the drop-down layout on the caller's adapter object before storing it, and a null
        // adapter throws here.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerAdapter = adapter;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }
    public void setIsInitialized(boolean isInitialized) {
        mIsInitialized = isInitialized;
    }

    public int getSelection() {
        return mSelection;
    }
    public void setSelection(int selection) {
        mSelection = selection;
    }
}
