/*
 * Collects an optional logo and named integer colors through chainable setters, then build() hands
 * both to a new Branding, leaving the logo null when none was set.
 */
package co.dorsania.patientio.sdk.branding;

import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.BrandingLogo;

import java.util.HashMap;
import java.util.Map;

public class BrandingBuilder {

    private BrandingLogo mLogo = null;
    private Map<String, Integer> mColors = new HashMap<>();

    public BrandingBuilder setColor(String colorName, int color) {
        // Setting the same color name again replaces its earlier value.
        mColors.put(colorName, color);
        return this;
    }

    public BrandingBuilder setLogo(BrandingLogo logo) {
        mLogo = logo;
        return this;
    }

    public Branding build() {
        return new Branding(mLogo, mColors);
    }
}
