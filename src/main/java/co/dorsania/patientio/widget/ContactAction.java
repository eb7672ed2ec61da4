/*
 * Mutable holder for one contact option, bundling an icon resource, a colour resource id, a
 * description and the Intent to launch. It has no behaviour beyond getters and setters.
 */
package co.dorsania.patientio.widget;

import android.content.Intent;

public class ContactAction {
    private int mIconResId;
    private int mNormalColorId;
    private String mDescription;
    /**
     * Stored as given, and the constructor does not check it for null.
     */
    private Intent mIntent;

    /**
     * Both int arguments are resource ids, not resolved colours or drawables.
     */
    public ContactAction(int iconResId, int normalColorId, String description, Intent intent) {
        mIconResId = iconResId;
        mNormalColorId = normalColorId;
        mDescription = description;
        mIntent = intent;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public void setIconResId(int iconResId) {
        mIconResId = iconResId;
    }

    public int getNormalColorId() {
        return mNormalColorId;
    }

    public void setNormalColorId(int normalColorId) {
        mNormalColorId = normalColorId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }
}
