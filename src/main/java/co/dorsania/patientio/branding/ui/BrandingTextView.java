/*
 * Styles a TextView through TextViewBrander. The pool, text colour key, background colour key and
 * a corner radius are read from XML. Non-empty keys and the radius go to a brander built for the
 * pool, and brandView then applies them to this view.
 */
package co.dorsania.patientio.branding.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.TextViewBrander;

public class BrandingTextView extends TextView {

    private String mBrandingPool = "DEFAULT";
    /**
     * The radius is in pixels and defaults to 0 when the XML leaves it out.
     */
    private int mBrandingCornerRadius;
    private String mBrandingTextColor;
    private String mBrandingBackgroundColor;

    public BrandingTextView(Context context) {
        super(context);
        init(context, null);
    }

    public BrandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BrandingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.BrandingTextView, 0, 0);
            try {
                /* extract custom attributes here */
                if (ta.hasValue(2)) {
                    // Indices 0, 1, 2 and 4 are raw positions in R.styleable.BrandingTextView. No
                    // attribute is read from index 3.
                    mBrandingPool = ta.getString(2);
                }
                if (ta.hasValue(1)) {
                    // getDimensionPixelSize converts units into whole pixels. For example, 8dp at
                    // density 2.0 gives 16.
                    mBrandingCornerRadius = ta.getDimensionPixelSize(1, mBrandingCornerRadius);
                }
                if (ta.hasValue(4)) {
                    mBrandingTextColor = ta.getString(4);
                }
                if (ta.hasValue(0)) {
                    mBrandingBackgroundColor = ta.getString(0);
                }
            } finally {
                /* you should always recycle the obtained TypedArray */
                ta.recycle();
            }
        }

        TextViewBrander brander = new TextViewBrander(mBrandingPool);

        if (!TextUtils.isEmpty(mBrandingTextColor)) {
            brander.setTextColor(mBrandingTextColor);
        }

        if (!TextUtils.isEmpty(mBrandingBackgroundColor)) {
            brander.setBackgroundColor(mBrandingBackgroundColor);
        }

        // The radius is always passed, so a view without the attribute sends 0 to the brander.
        brander.setBackgroundCornerRadius(mBrandingCornerRadius);

        brander.brandView(this);
    }
}
