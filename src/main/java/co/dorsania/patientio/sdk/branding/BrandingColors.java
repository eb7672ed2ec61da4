/*
 * Defines three color-name string constants; getBrandingColors builds a new mutable list of them
 * on every call, in primary, secondary, warning order, so callers may change it freely.
 */
package co.dorsania.patientio.sdk.branding;

import java.util.ArrayList;
import java.util.List;

public final class BrandingColors {

    public static final String BRANDING_COLOR_PRIMARY = "PRIMARY";
    public static final String BRANDING_COLOR_SECONDARY = "SECONDARY";
    public static final String BRANDING_COLOR_WARNING = "WARNING";

    public static List<String> getBrandingColors() {
        ArrayList<String> colors = new ArrayList<String>();

        colors.add(BRANDING_COLOR_PRIMARY);
        colors.add(BRANDING_COLOR_SECONDARY);
        colors.add(BRANDING_COLOR_WARNING);

        return colors;
    }
}
