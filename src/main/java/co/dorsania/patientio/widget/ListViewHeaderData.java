/*
 * Model of a section header row that holds a fixed title. It always reports itself not enabled,
 * and its visibility flag starts true and can be switched.
 */
package co.dorsania.patientio.widget;

/**
 * A section header row of a list: its title only.
 */
public class ListViewHeaderData implements ListViewItemData {

    private final String mTitle;
    private boolean mIsVisible = true;

    public ListViewHeaderData(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public boolean getEnabled() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return mIsVisible;
    }

    @Override
    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }
}
