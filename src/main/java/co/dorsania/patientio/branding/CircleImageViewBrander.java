/*
 * Colors the circle background and border of a CircleImageViewLoader from branding color keys, on
 * top of the logo, mask and background handling that ImageViewBrander already does.
 */
package co.dorsania.patientio.branding;

import android.content.Context;
import android.text.TextUtils;

import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.widget.CircleImageViewLoader;

public class CircleImageViewBrander extends ImageViewBrander<CircleImageViewLoader> {

    private String mCircleBackgroundColorKey;
    private String mCircleBorderColorKey;

    public CircleImageViewBrander(String brandingPoolKey) {
        super(brandingPoolKey);
    }

    /**
     * Returns this so that the two color-key setters can be chained.
     */
    public CircleImageViewBrander setCircleBackgroundColorKey(String colorKey) {
        mCircleBackgroundColorKey = colorKey;
        return this;
    }

    public CircleImageViewBrander setCircleBorderColorKey(String colorKey) {
        mCircleBorderColorKey = colorKey;
        return this;
    }

    @Override
    protected void applyBranding(Context context, final Branding branding, CircleImageViewLoader view) {
        // The parent's logo, mask and background steps run first. A key that is empty, or a color
        // the branding does not have, leaves the circle color the view already has.
        super.applyBranding(context, branding, view);

        if (branding != null && view != null) {
            if (!TextUtils.isEmpty(mCircleBackgroundColorKey) && branding.hasColor(mCircleBackgroundColorKey)) {
                view.setCircleBgColor(branding.getColor(mCircleBackgroundColorKey));
            }

            if (!TextUtils.isEmpty(mCircleBorderColorKey) && branding.hasColor(mCircleBorderColorKey)) {
                view.setCircleBorderColor(branding.getColor(mCircleBorderColorKey));
            }
        }
    }
}
