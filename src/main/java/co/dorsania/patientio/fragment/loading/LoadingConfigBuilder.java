/*
 * Collects a config's content either as ready values or as resource ids. build(Context) then
 * resolves the ids and passes the results to the subclass's abstract build, which chooses the
 * concrete config type. Each value setter clears the matching id and each id setter clears the
 * value, so whichever setter is called last wins.
 */
package co.dorsania.patientio.fragment.loading;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

public abstract class LoadingConfigBuilder {

    /**
     * Zero means no resource id was given, and build then skips the lookup.
     */
    private int mPrimaryMessageResId = 0;
    private int mSecondaryMessageResId = 0;
    private int mDrawableResId = 0;
    private int mFlags = 0;

    private String mPrimaryMessage;
    private String mSecondaryMessage;
    private Drawable mDrawable;

    public LoadingConfigBuilder setPrimaryMessage(String primaryMessage) {
        mPrimaryMessage = primaryMessage;
        mPrimaryMessageResId = 0;
        return this;
    }

    public LoadingConfigBuilder setPrimaryMessage(int stringResId) {
        mPrimaryMessage = null;
        mPrimaryMessageResId = stringResId;
        return this;
    }

    public LoadingConfigBuilder setSecondaryMessage(String secondaryMessage) {
        mSecondaryMessage = secondaryMessage;
        mSecondaryMessageResId = 0;
        return this;
    }

    public LoadingConfigBuilder setDrawable(Drawable drawable) {
        mDrawable = drawable;
        mDrawableResId = 0;
        return this;
    }

    public LoadingConfigBuilder setDrawable(int drawableResId) {
        mDrawable = null;
        mDrawableResId = drawableResId;
        return this;
    }

    public LoadingConfigBuilder setFlags(int flags) {
        mFlags = flags;
        return this;
    }

    /**
     * Returns void, unlike the setters, so the subclass builders wrap this in methods that return
     * Builder to keep chaining.
     */
    public void appendFlag(int flag) {
        mFlags |= flag;
    }

    /**
     * Clears only the given bits. For example, flags 3 with flag 2 removed leaves 1.
     */
    public void removeFlag(int flag) {
        mFlags &= ~flag;
    }

    /**
     * A resource is looked up only when the matching value is empty or null and its id is
     * non-zero. The resolved text and drawable are written back into this builder's fields, so a
     * later build reuses them instead of looking them up again.
     */
    public LoadingConfig build(Context context) {
        if (TextUtils.isEmpty(mPrimaryMessage) && (mPrimaryMessageResId != 0)) {
            mPrimaryMessage = context.getString(mPrimaryMessageResId);
        }

        if (TextUtils.isEmpty(mSecondaryMessage) && (mSecondaryMessageResId != 0)) {
            mSecondaryMessage = context.getString(mSecondaryMessageResId);
        }

        if (mDrawable == null && (mDrawableResId != 0)) {
            mDrawable = ContextCompat.getDrawable(context, mDrawableResId);
        }

        return build(context, mPrimaryMessage, mSecondaryMessage, mDrawable, mFlags);
    }

    /**
     * Subclasses return their own config type here, with the flags as left by setFlags, appendFlag
     * and removeFlag.
     */
    protected abstract LoadingConfig build(Context context, String primaryMsg, String secondaryMsg, Drawable drawable, int flags);

}
