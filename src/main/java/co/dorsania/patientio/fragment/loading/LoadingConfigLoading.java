/*
 * Config for the loading state. The fragment reads showAbort to decide whether to show the abort
 * button and hideProgress to decide whether to show the progress bar; only the nested Builder
 * creates instances.
 */
package co.dorsania.patientio.fragment.loading;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class LoadingConfigLoading extends LoadingConfig {

    private static final int FLAG_SHOW_ABORT = 1;
    /**
     * When this bit is unset, the progress bar stays visible, so it shows by default.
     */
    private static final int FLAG_HIDE_PROGRESS = 2;

    private LoadingConfigLoading(String primaryMessage, String secondaryMessage, Drawable drawable, int flags) {
        super(primaryMessage, secondaryMessage, drawable, flags);
    }

    public boolean showAbort() {
        return hasFlagSet(FLAG_SHOW_ABORT);
    }

    public boolean hideProgress() {
        return hasFlagSet(FLAG_HIDE_PROGRESS);
    }

    public static class Builder extends LoadingConfigBuilder {

        @Override
        protected LoadingConfigLoading build(Context context, String primaryMsg, String secondaryMsg, Drawable drawable, int flags) {
            return new LoadingConfigLoading(primaryMsg, secondaryMsg, drawable, flags);
        }

        /**
         * Only sets the bit; the builder offers no matching method to unset it, so that takes
         * removeFlag or setFlags.
         */
        public Builder setShowAbort() {
            appendFlag(FLAG_SHOW_ABORT);
            return this;
        }

        public Builder setHideProgress() {
            appendFlag(FLAG_HIDE_PROGRESS);
            return this;
        }

    }

}
