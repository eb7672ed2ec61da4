package co.dorsania.patientio.branding;

import co.dorsania.patientio.sdk.branding.BrandingBuilder;
import co.dorsania.patientio.sdk.branding.BrandingColors;
import co.dorsania.patientio.sdk.model.Branding;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

/**
 * This represents a Pool of branding.  It has a parent branding pool from which it inherits unset values.  Registered
 * listeners will get notified of any new values in this pool.
 */
public class BrandingPool {

    /**
     * Each pool owns its own Otto bus, so listeners only hear events for this pool key.
     */
    private final Bus mBus;
    private final String mBrandingPoolKey;
    private Branding mBranding;
    private Branding mFallbackBranding;

    /**
     * Receives the parent pool's events; every parent change re-posts this pool's merged branding
     * to its own listeners.
     */
    private Object mFallbackBrandingListener = new Object() {
        @Subscribe
        public void onBrandingEvent(BrandingEvent event) {
            mFallbackBranding = event.getBranding();
            notifylisteners();
        }
    };

    public BrandingPool(String brandingPoolKey) {
        this(brandingPoolKey, null);
    }

    public BrandingPool(String brandingPoolKey, BrandingPool inheritsFrom) {
        mBrandingPoolKey = brandingPoolKey;
        // The bus is registered to itself so the @Produce method below hands the current branding
        // to each newly registered listener.
        mBus = new Bus(mBrandingPoolKey);
        mBus.register(this);
        // listens to the inherited branding pool
        if (inheritsFrom != null) {
            // Registering with the parent triggers its producer at once, so mFallbackBranding is
            // filled before the constructor returns.
            inheritsFrom.register(mFallbackBrandingListener);
        }
    }

    /**
     * Sets the branding for this BrandingPool.  Doesn't do any async checking.
     */
    public void setBranding(Branding branding) {
        mBranding = branding;
        notifylisteners();
    }

    public String getBrandingPoolKey() {
        return mBrandingPoolKey;
    }

    /**
     * Returns the branding for this branding pool, (or sane defaults if branding unavailable).
     */
    public Branding getBranding() {
        // Never returns null: with neither branding set, a freshly built default is returned.
        Branding b;
        if (mBranding == null && mFallbackBranding == null) {
            // we have nothing, return the sane defaults
            BrandingBuilder brandingBuilder = new BrandingBuilder();
            b = brandingBuilder.build();
        } else if (mBranding == null && mFallbackBranding != null) {
            // give the fallback branding
            b = mFallbackBranding;
        } else if (mFallbackBranding == null) {
            b = mBranding;
        } else {
            // Both set: each color and the logo is taken from this pool's branding first, then
            // from the fallback, and left unset if neither has it.
            BrandingBuilder brandingBuilder = new BrandingBuilder();
            for (String colorKey : BrandingColors.getBrandingColors()) {
                if (mBranding.hasColor(colorKey)) {
                    brandingBuilder.setColor(colorKey, mBranding.getColor(colorKey));
                } else if (mFallbackBranding.hasColor(colorKey)) {
                    brandingBuilder.setColor(colorKey, mFallbackBranding.getColor(colorKey));
                }
            }

            if (mBranding.hasBrandLogo()) {
                brandingBuilder.setLogo(mBranding.getBrandLogo());
            } else if (mFallbackBranding.hasBrandLogo()) {
                brandingBuilder.setLogo(mFallbackBranding.getBrandLogo());
            }

            b = brandingBuilder.build();
        }
        return b;
    }

    private void notifylisteners() {
        mBus.post(new BrandingEvent(mBrandingPoolKey, getBranding()));
    }

    private void register(Object listener) {
        mBus.register(listener);
    }

    public void unRegister(Object listener) {
        mBus.unregister(listener);
    }

    /**
     * Otto calls this on every register, so a new listener immediately gets the current merged
     * branding.
     */
    @Produce
    public BrandingEvent produceBrandingEvent() {
        return new BrandingEvent(mBrandingPoolKey, getBranding());
    }

    @Override
    public String toString() {
        return "BrandingPool:" + mBrandingPoolKey + " Branding:" + (mBranding == null ? "null" : mBranding);
    }
}
