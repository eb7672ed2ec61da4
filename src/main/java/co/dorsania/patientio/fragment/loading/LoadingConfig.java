/*
 * Immutable content for the inline loading or error panel: optional primary and secondary text, an
 * optional drawable, and a bit set of flags whose meaning each subclass defines. The has-methods
 * let the fragment hide any view whose content is absent.
 */
package co.dorsania.patientio.fragment.loading;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public abstract class LoadingConfig {

    private final Drawable mDrawable;
    private final String mPrimaryMessage;
    private final String mSecondaryMessage;
    private final int mFlags;

    /**
     * Package-private, so configs are created only through the builders in this package.
     */
    LoadingConfig(String primaryMessage, String secondaryMessage, Drawable drawable, int flags) {
        mPrimaryMessage = primaryMessage;
        mSecondaryMessage = secondaryMessage;
        mDrawable = drawable;
        mFlags = flags;
    }

    public boolean hasDrawable() {
        return mDrawable != null;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public boolean hasPrimaryMessage() {
        return !TextUtils.isEmpty(mPrimaryMessage);
    }

    public String getPrimaryMessage() {
        return mPrimaryMessage;
    }

    public boolean hasSecondaryMessage() {
        return !TextUtils.isEmpty(mSecondaryMessage);
    }

    public String getSecondaryMessage() {
        return mSecondaryMessage;
    }

    /**
     * True only when every bit of flag is set. For example, flags 3 checked with flag 2 gives 3 &
     * 2 = 2, which is true.
     */
    boolean hasFlagSet(int flag) {
        return (mFlags & flag) == flag;
    }


}
