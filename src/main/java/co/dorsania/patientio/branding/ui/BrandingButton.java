/*
 * Styles a plain Button from the current branding when it is built. Every constructor funnels into
 * init, which reads colour keys from the XML attributes and resolves them through
 * Branding.getColor on the branding that BrandingManager.getLastOrDefaultBranding returns. A
 * background colour is applied, and so is a text colour list with an enabled and a disabled entry,
 * but each only when its key is set. Colours are resolved once, during construction.
 */
package co.dorsania.patientio.branding.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.BrandingManager;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.util.ColorUtils;

public class BrandingButton extends Button {

    /**
     * Keeps "DEFAULT" unless the XML sets the attribute at index 1.
     */
    private String mBrandingPool = "DEFAULT";
    /**
     * The text colour is stored as a branding key, not a colour int, and stays null when the XML
     * leaves it out.
     */
    private String mBrandingTextColor;
    private String mBrandingBackgroundColor;

    public BrandingButton(Context context) {
        super(context);
        init(context, null);
    }

    public BrandingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BrandingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public BrandingButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The branding is read before the attributes, so a single Branding instance supplies both
        // the text colour and the background colour.
        Branding branding = BrandingManager.getLastOrDefaultBranding();

        if (attrs != null) {
            // The constructor's defStyleAttr and defStyleRes are not passed on here; 0 is used for
            // both.
            TypedArray ta = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.BrandingButton, 0, 0);
            // The indices 0–2 are raw positions in R.styleable.BrandingButton and must stay in
            // step with the order of the generated array.
            try {
                /* extract custom attributes here */
                if (ta.hasValue(1)) {
                    mBrandingPool = ta.getString(1);
                }

                if (ta.hasValue(2)) {
                    mBrandingTextColor = ta.getString(2);
                }

                if (ta.hasValue(0)) {
                    mBrandingBackgroundColor = ta.getString(0);
                }

            } finally {
                /* you should always recycle the obtained TypedArray */
                ta.recycle();
            }
        }

        // ColorStateList takes the first spec that matches, so an enabled button gets the first
        // colour and every other button falls to the disabled spec.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
        };

        // This array runs parallel to states. The disabled entry is the same branding colour
        // passed through ColorUtils.getColorWithAlpha with 0.5f.
        int[] colors = new int[] {
                branding.getColor(mBrandingTextColor),
                ColorUtils.getColorWithAlpha(branding.getColor(mBrandingTextColor), 0.5f),
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        // When no key is set, the background that the super constructor applied from the theme or
        // XML is kept.
        if (!TextUtils.isEmpty(mBrandingBackgroundColor)) {
            setBackgroundColor(branding.getColor(mBrandingBackgroundColor));
        }

        if (!TextUtils.isEmpty(mBrandingTextColor)) {
            setTextColor(colorStateList);
        }
    }
}
