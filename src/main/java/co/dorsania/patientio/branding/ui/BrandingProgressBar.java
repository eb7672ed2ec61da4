/*
 * Tints a ProgressBar's indeterminate drawable with the branding's "PRIMARY" colour. The branding
 * comes from BrandingManager.getLastOrDefaultBranding and is read once, at construction.
 */
package co.dorsania.patientio.branding.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import co.dorsania.patientio.branding.BrandingManager;
import co.dorsania.patientio.sdk.model.Branding;

public class BrandingProgressBar extends ProgressBar {

    public BrandingProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public BrandingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BrandingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public BrandingProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // The attrs are ignored, so nothing in the XML changes the colour used.
        Branding branding = BrandingManager.getLastOrDefaultBranding();

        // Only the indeterminate drawable is tinted; the progress drawable used in determinate
        // mode keeps its own colours. SRC_ATOP keeps the drawable's shape.
        getIndeterminateDrawable().setColorFilter(branding.getColor("PRIMARY"), PorterDuff.Mode.SRC_ATOP);
    }
}
