/*
 * Brands an ImageView after ViewBrander's background step, in two optional ways that are both off
 * by default: it can load the brand logo into the view, and it can tint the image with one
 * branding color. The flags are read each time branding is applied, so a change takes effect on
 * the next update.
 */
package co.dorsania.patientio.branding;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.sdk.model.Branding;

import com.squareup.picasso.Picasso;

public class ImageViewBrander<T extends ImageView> extends ViewBrander<T> {

    private boolean mUseBrandLogo = false;
    private String mColorMaskKey;
    private boolean mHideIfBrandMissing = false;

    public ImageViewBrander(String brandingPoolKey) {
        super(brandingPoolKey);
    }

    public void setUseBrandLogo(boolean useBrandLogo) {
        mUseBrandLogo = useBrandLogo;
    }

    public void setBrandingColorMaskKey(String colorKey) {
        mColorMaskKey = colorKey;
    }

    public void setHideIfBrandMissing(boolean hideIfBrandMissing) {
        mHideIfBrandMissing = hideIfBrandMissing;
    }

    @Override
    protected void applyBranding(Context context, final Branding branding, T view) {
        super.applyBranding(context, branding, view);

        // The logo says whether to load from a resource or from a URL. In Picasso, resize(600, 0)
        // scales the image to 600 pixels wide and keeps the height in proportion.
        if (mUseBrandLogo) {
            if (branding.hasBrandLogo() && view.getContext() != null) {
                if (branding.getBrandLogo().shouldUseRes()) {
                    Picasso.with(view.getContext())
                            .load(branding.getBrandLogo().getLogoResId())
                            .resize(600, 0)
                            .into(view);
                } else {
                    Picasso.with(view.getContext())
                            .load(branding.getBrandLogo().getLogoUrl())
                            .resize(600, 0)
                            .into(view);
                }
            } else {
                // With no brand logo, the app's bundled logo is shown instead. If that load
                // throws, the image is cleared, and the view is hidden only when hide-if-missing
                // is set.
                try {
                    Picasso.with(context)
                            .load(R.drawable.logo)
                            .into(view);
                } catch (Exception e) {
                    view.setImageDrawable(null);
                    if (mHideIfBrandMissing) {
                        view.setVisibility(View.GONE);
                    }
                }

            }
        }

        // SRC_ATOP draws the mask color only over the non-transparent pixels of the image, so the
        // image's shape is kept.
        if (!TextUtils.isEmpty(mColorMaskKey)) {
            int maskColor = branding.getColor(mColorMaskKey);
            view.setColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
