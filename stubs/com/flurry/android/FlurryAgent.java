// Stand-in for the Flurry analytics agent, which no registry serves: it accepts its settings and
// records nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

    public static class Builder {
        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }
}
