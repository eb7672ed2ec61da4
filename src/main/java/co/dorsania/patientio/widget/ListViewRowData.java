/*
 * Holds the state for one row of a list: a title, optional alert text, image and accessory
 * resource identifiers with tint colours, an integer tag with arbitrary tag data, and flags for
 * selectable, radio style, checked, visible and enabled. It only stores values and never derives
 * one from another, and the subclasses here pass their hint, prompt or task name to the
 * constructor as the title.
 */
package co.dorsania.patientio.widget;

public class ListViewRowData implements ListViewItemData {

    private String mTitle;
    private String mAlertText;
    private int mImageIdentifier;
    /**
     * Zero until set, so a zero tint colour and an unset tint look the same to anything reading
     * the getter.
     */
    private int mImageTintColor = 0;
    private int mAccessoryIdentifier;
    private int mAccessoryTintColor;
    private int mTag;
    /**
     * Opaque payload kept beside mTag; it is stored as given and never inspected here.
     */
    private Object mTagData;
    /**
     * Rows start unselectable, not radio style and unchecked; setChecked changes only this row, so
     * keeping a single checked radio row is up to the caller.
     */
    private boolean mSelectable = false;
    private boolean mIsRadio = false;
    private boolean mIsChecked = false;
    /**
     * Rows start visible and enabled; these two flags back the isVisible, setVisible and
     * getEnabled overrides.
     */
    private boolean mIsVisible = true;
    private boolean mIsEnabled = true;

    public ListViewRowData(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
    public void setTitle(String title) { mTitle = title; }

    public String getAlertText() {
        return mAlertText;
    }
    public void setAlertText(String alertText) {
        mAlertText = alertText;
    }

    public int getImageIdentifier() {
        return mImageIdentifier;
    }
    public void setImageIdentifier(int imageIdentifier) {
        mImageIdentifier = imageIdentifier;
    }

    public int getImageTintColor() {
        return mImageTintColor;
    }
    public void setImageTintColor(int imageTintColor) {
        mImageTintColor = imageTintColor;
    }

    public int getAccessoryIdentifier() {
        return mAccessoryIdentifier;
    }
    public void setAccessoryIdentifier(int accessoryIdentifier) {
        mAccessoryIdentifier = accessoryIdentifier;
    }

    public int getAccessoryTintColor() {
        return mAccessoryTintColor;
    }
    public void setAccessoryTintColor(int accessoryTintColor) { mAccessoryTintColor = accessoryTintColor; }

    public int getTag() {
        return mTag;
    }
    public void setTag(int tag) {
        mTag = tag;
    }

    public Object getTagData() { return mTagData; }
    public void setTagData(Object tagData) { mTagData = tagData;  }

    public boolean isSelectable() {
        return mSelectable;
    }
    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    public boolean isRadio() {
        return mIsRadio;
    }
    public void setRadio(boolean isRadio) { mIsRadio = isRadio; }

    public boolean isChecked() {
        return mIsChecked;
    }
    public void setChecked(boolean isChecked) { mIsChecked = isChecked; }

    @Override
    public boolean isVisible() { return mIsVisible; }
    @Override
    public void setVisible(boolean isVisible) { mIsVisible = isVisible; }

    @Override
    public boolean getEnabled() {
        return mIsEnabled;
    }
    public void setEnabled(boolean isEnabled) { mIsEnabled = isEnabled; }
}
