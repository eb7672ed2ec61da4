/*
 * Turns server branding data into the SDK Branding by feeding a BrandingBuilder: an optional logo,
 * then three colors parsed from strings, with the tertiary color stored under the WARNING key.
 */
package co.dorsania.patientio.sdk.server.model;

import android.graphics.Color;

import co.dorsania.patientio.sdk.branding.BrandingBuilder;

/**
 * Branding from server
 */
public class Branding {

    private Logo Logo;
    private String PrimaryColor;
    private String SecondaryColor;
    private String TertiaryColor;

    public co.dorsania.patientio.sdk.model.Branding createBranding() {

        BrandingBuilder brandingBuilder = new BrandingBuilder();
        if (Logo != null) {
            brandingBuilder.setLogo(Logo.createBrandingLogoTwo());
        }

        // Color.parseColor throws on input it cannot read, such as an unknown name; catching the
        // exception leaves that one color unset on the builder, so a bad value doesn't stop the
        // other colors or the build.
        try {
            brandingBuilder.setColor("PRIMARY", Color.parseColor(PrimaryColor));
        } catch (Exception ex) {
            // eat error
        }

        try {
            brandingBuilder.setColor("SECONDARY", Color.parseColor(SecondaryColor));
        } catch (Exception ex) {
            // eat error
        }

        try {
            brandingBuilder.setColor("WARNING", Color.parseColor(TertiaryColor));
        } catch (Exception ex) {
            // eat error
        }

        return brandingBuilder.build();
    }
}
