/*
 * Styles an ImageView through ImageViewBrander. Init reads five XML attributes: a pool, a
 * background colour key, a mask colour key and two flags about the branding logo. It then forces
 * CENTER_INSIDE scaling and hands every setting to a brander built for the pool. The last step,
 * brandView, applies them to this view.
 */
package co.dorsania.patientio.branding.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ImageViewBrander;

public class BrandingImageview extends ImageView {

    private String mBrandingPool = "DEFAULT";
    private String mBrandingBackgroundColor;
    private String mImageMaskColor;
    /**
     * Both flags default to false and change only when the XML sets them.
     */
    private boolean mUseBrandingLogo = false;
    private boolean mHideViewIfLogoMissing = false;

    public BrandingImageview(Context context) {
        super(context);
        init(context, null);
    }

    public BrandingImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BrandingImageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.BrandingImageview, 0, 0);
            try {
                /* extract custom attributes here */
                if (ta.hasValue(2)) {
                    // Indices 0–4 are raw positions in R.styleable.BrandingImageview and must
                    // match the order of the generated array.
                    mBrandingPool = ta.getString(2);
                }

                if (ta.hasValue(0)) {
                    mBrandingBackgroundColor = ta.getString(0);
                }

                if (ta.hasValue(1)) {
                    mImageMaskColor = ta.getString(1);
                }

                if (ta.hasValue(3)) {
                    // The current field value is passed as the fallback, so a value that cannot be
                    // read keeps false.
                    mUseBrandingLogo = ta.getBoolean(3, mUseBrandingLogo);
                }

                if (ta.hasValue(4)) {
                    mHideViewIfLogoMissing = ta.getBoolean(4, mHideViewIfLogoMissing);
                }

            } finally {
                /* you should always recycle the obtained TypedArray */
                ta.recycle();
            }
        }

        // This runs after the super constructor has applied the XML, so it replaces any
        // android:scaleType given in the layout.
        setScaleType(ScaleType.CENTER_INSIDE);

        ImageViewBrander brander = new ImageViewBrander(mBrandingPool);

        // The flags are passed every time, even when false. The colour keys that follow are passed
        // only when they are non-empty.
        brander.setUseBrandLogo(mUseBrandingLogo);
        brander.setHideIfBrandMissing(mHideViewIfLogoMissing);

        if (!TextUtils.isEmpty(mBrandingBackgroundColor)) {
            brander.setBackgroundColor(mBrandingBackgroundColor);
        }

        if (!TextUtils.isEmpty(mImageMaskColor)) {
            brander.setBrandingColorMaskKey(mImageMaskColor);
        }

        // Everything configured above takes effect in this call, so new settings have to be added
        // before it.
        brander.brandView(this);
    }
}
