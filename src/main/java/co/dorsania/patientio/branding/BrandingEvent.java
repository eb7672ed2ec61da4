/*
 * Immutable carrier pairing a branding pool key with a Branding; it holds no logic and only
 * exposes the two values.
 */
package co.dorsania.patientio.branding;

import co.dorsania.patientio.sdk.model.Branding;

public class BrandingEvent {

    private final String mBrandingPoolKey;
    private final Branding mBranding;

    public BrandingEvent(String brandingPool, Branding branding) {
        mBrandingPoolKey = brandingPool;
        mBranding = branding;
    }

    public String getBrandingPoolKey() {
        return mBrandingPoolKey;
    }

    public Branding getBranding() {
        return mBranding;
    }
}
