/*
 * Config for the error state. The fragment reads showCancel and showRetry to decide which buttons
 * to show, and only the nested Builder can create instances.
 */
package co.dorsania.patientio.fragment.loading;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class LoadingConfigError extends LoadingConfig {

    /**
     * These bit values apply only to this type; LoadingConfigLoading uses 1 and 2 for other
     * meanings.
     */
    private static final int FLAG_SHOW_CANCEL = 1;
    private static final int FLAG_SHOW_RETRY = 2;

    private LoadingConfigError(String primaryMessage, String secondaryMessage, Drawable drawable, int flags) {
        super(primaryMessage, secondaryMessage, drawable, flags);
    }

    public boolean showCancel() {
        return hasFlagSet(FLAG_SHOW_CANCEL);
    }

    public boolean showRetry() {
        return hasFlagSet(FLAG_SHOW_RETRY);
    }

    public static class Builder extends LoadingConfigBuilder {

        @Override
        protected LoadingConfigError build(Context context, String primaryMsg, String secondaryMsg, Drawable drawable, int flags) {
            return new LoadingConfigError(primaryMsg, secondaryMsg, drawable, flags);
        }

        /**
         * Only sets the cancel bit. Clearing it again requires setFlags or removeFlag.
         */
        public Builder setShowCancel() {
            appendFlag(FLAG_SHOW_CANCEL);
            return this;
        }

        /**
         * Sets or clears the retry bit and leaves all other bits as they were.
         */
        public Builder setShowRetry(boolean show) {
            if (show) {
                appendFlag(FLAG_SHOW_RETRY);
            } else {
                removeFlag(FLAG_SHOW_RETRY);
            }
            return this;
        }

    }

}
