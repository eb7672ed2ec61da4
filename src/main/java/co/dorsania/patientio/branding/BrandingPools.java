package co.dorsania.patientio.branding;

import java.util.ArrayList;
import java.util.List;

/**
 * Specific BrandingPool name keys.
 */
public final class BrandingPools {
    /**
     * The default branding pool
     */
    public static final String BRANDING_POOL_DEFAULT = "DEFAULT";

    /**
     * The user branding pool
     */
    public static final String BRANDING_POOL_USER = "USER";

    /**
     * The patient branding pool
     */
    public static final String BRANDING_POOL_PATIENT = "PATIENT";

    /**
     * Returns a new list each call in the order default, user, patient, so callers may modify it
     * freely.
     */
    public static List<String> getBrandingPools() {
        List<String> brandingPools = new ArrayList<>();
        brandingPools.add(BRANDING_POOL_DEFAULT);
        brandingPools.add(BRANDING_POOL_USER);
        brandingPools.add(BRANDING_POOL_PATIENT);
        return brandingPools;
    }
}
