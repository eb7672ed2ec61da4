package co.dorsania.patientio.branding;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import co.dorsania.patientio.sdk.model.Branding;

/**
 * Brands a TextView: its background as ViewBrander does, and its text colour from the branding's
 * colour of the given key.
 */
public class TextViewBrander extends ViewBrander<TextView> {

    private String mTextColorKey;

    public TextViewBrander(String brandingPoolKey) {
        super(brandingPoolKey);
    }

    /**
     * A null or empty key leaves the text colour untouched.
     */
    public void setTextColor(String brandingColorKey) {
        mTextColorKey = brandingColorKey;
    }

    @Override
    protected void applyBranding(Context context, final Branding branding, TextView view) {
        super.applyBranding(context, branding, view);
        // Set only when the branding has that key, so a missing colour keeps the view's current
        // one.
        if (!TextUtils.isEmpty(mTextColorKey) && branding.hasColor(mTextColorKey)) {
            view.setTextColor(branding.getColor(mTextColorKey));
        }
    }
}
