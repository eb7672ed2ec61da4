/*
 * Styles an EditText through TextViewBrander. The pool, text colour key and background colour key
 * are read from XML. The brander is built for the pool and receives only the keys that are
 * non-empty. brandView then applies the result to this view. getStringText gives callers the
 * entered text trimmed and never null.
 */
package co.dorsania.patientio.branding.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.TextViewBrander;

public class BrandingEditText extends EditText {

    /**
     * Stays "DEFAULT" unless the XML sets the attribute at index 1; the value picks the brander's
     * pool.
     */
    private String mBrandingPool = "DEFAULT";
    private String mBrandingTextColor;
    private String mBrandingBackgroundColor;

    public BrandingEditText(Context context) {
        super(context);
        init(context, null);
    }

    public BrandingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BrandingEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.BrandingEditText, 0, 0);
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

        // The brander is created only after all attributes are read, so it sees the pool from XML
        // rather than the default.
        TextViewBrander brander = new TextViewBrander(mBrandingPool);

        // Empty keys are skipped, so the brander keeps its own setting for anything the XML leaves
        // out.
        if (!TextUtils.isEmpty(mBrandingTextColor)) {
            brander.setTextColor(mBrandingTextColor);
        }

        if (!TextUtils.isEmpty(mBrandingBackgroundColor)) {
            brander.setBackgroundColor(mBrandingBackgroundColor);
        }

        // The setters must run before this call, since brandView is the step that applies the
        // configured values to the view.
        brander.brandView(this);
    }

    /**
     * Returns the text without leading or trailing whitespace. For example, "  abc " gives "abc",
     * and whitespace alone gives "". A null getText also gives "".
     */
    public String getStringText() {
        return getText() != null ? getText().toString().trim() : "";
    }
}
