/*
 * Row data for a spinner button, whose prompt also goes to the ListViewRowData constructor;
 * setPrompt changes only the local copy.
 */
package co.dorsania.patientio.widget;

public class ListViewRowButtonSpinner extends ListViewRowData
{
    private String mPrompt;

    public ListViewRowButtonSpinner(String prompt)
    {
        super(prompt);
        mPrompt = prompt;
    }

    public String getPrompt()
    {
        return mPrompt;
    }

    public void setPrompt(String prompt)
    {
        mPrompt = prompt;
    }
}
