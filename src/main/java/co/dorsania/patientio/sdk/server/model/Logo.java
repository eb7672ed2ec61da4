/*
 * Converts a logo record from the server into a BrandingLogo built from its id and mobile image
 * URL only; the name, description, web URL and thumbnail URL are not used.
 */
package co.dorsania.patientio.sdk.server.model;

import co.dorsania.patientio.sdk.model.BrandingLogo;

/**
 * Logo from server
 */
public class Logo {

    private String Id;
    private String Name;
    private String Description;
    private String WebImageUrl;
    private String MobileImageUrl;
    private String ThumbNailUrl;

    public BrandingLogo createBrandingLogo() {
        BrandingLogo brandingLogo = new BrandingLogo(
                Id, MobileImageUrl
        );

        return brandingLogo;
    }

    /**
     * Builds the same BrandingLogo as createBrandingLogo, and this is the one Branding calls.
     */
    public co.dorsania.patientio.sdk.model.BrandingLogo createBrandingLogoTwo() {
        co.dorsania.patientio.sdk.model.BrandingLogo brandingLogo = new co.dorsania.patientio.sdk.model.BrandingLogo(
                Id, MobileImageUrl
        );

        return brandingLogo;
    }
}
