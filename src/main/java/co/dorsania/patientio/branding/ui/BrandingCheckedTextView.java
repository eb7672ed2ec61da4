/*
 * Tints the check mark of a CheckedTextView with a branding colour. The colour key comes from the
 * XML attribute at index 0 or falls back to "SECONDARY". It is resolved against the branding from
 * BrandingManager.getLastOrDefaultBranding once, at construction.
 */
package co.dorsania.patientio.branding.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.BrandingManager;
import co.dorsania.patientio.sdk.model.Branding;

public class BrandingCheckedTextView extends CheckedTextView {

    /**
     * This holds a branding colour key, not a colour value.
     */
    private String mBrandingCheckBoxColor;

    public BrandingCheckedTextView(Context context) {
        super(context);
        init(context, null);
    }

    public BrandingCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BrandingCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public BrandingCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        Branding branding = BrandingManager.getLastOrDefaultBranding();

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.BrandingCheckedTextView, 0, 0);
            try {
                /* extract custom attributes here */

                if (ta.hasValue(0)) {
                    // Index 0 must match the first entry of R.styleable.BrandingCheckedTextView.
                    mBrandingCheckBoxColor = ta.getString(0);
                }

            } finally {
                /* you should always recycle the obtained TypedArray */
                ta.recycle();
            }
        }

        // An absent or empty attribute both lead here, so every view resolves some branding colour
        // and never an empty key.
        if (TextUtils.isEmpty(mBrandingCheckBoxColor)) {
            mBrandingCheckBoxColor = "SECONDARY";
        }
        // A view with no check mark drawable is left untinted. A drawable set later through
        // setCheckMarkDrawable is not tinted by this code either. SRC_ATOP paints the colour only
        // where the drawable already has pixels, so the mark keeps its shape.
        if (getCheckMarkDrawable() != null) {
            getCheckMarkDrawable().setColorFilter(branding.getColor(mBrandingCheckBoxColor), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
