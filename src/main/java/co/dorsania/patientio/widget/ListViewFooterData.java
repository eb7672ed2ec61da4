package co.dorsania.patientio.widget;

/**
 * A footer row of a list: a block of text under the rows.
 */
public class ListViewFooterData implements ListViewItemData {

    private final String mText;
    /**
     * Rows start out visible.
     */
    private boolean mIsVisible = true;

    public ListViewFooterData(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    @Override
    public boolean getEnabled() {
        // Always false, whatever the text, so a footer is never an enabled row.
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
