/*
 * Compound view for numeric input: it inflates a layout holding an edit text, a unit label and a
 * unit icon, then applies styled attributes for initial text, hint, maximum length, decimal
 * permission, unit text, unit description and unit icon. Every constructor funnels into init,
 * which must find the child views before any setter runs, because each setter writes straight into
 * one of them. Once built, callers set text with setText and read the entry back as a string
 * through getValue or reach the edit text directly.
 */
package co.dorsania.patientio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingEditText;

import timber.log.Timber;

@SuppressWarnings("unused")
public class NumericEntryView extends LinearLayout {

    private BrandingEditText mBrandingEditText;
    private TextView mUnitText;
    private ImageView mUnitIcon;

    public NumericEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public NumericEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public NumericEntryView(Context context) {
        super(context);
        // With no attribute set, the NumericEntryView style is passed as the default style
        // resource so its values still fill the attributes.
        init(context, null, R.style.NumericEntryView);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_numeric_entry, this, true);

        mBrandingEditText = findViewById(R.id.numeric_entry_edit_text);
        mUnitIcon = findViewById(R.id.unit_icon);
        mUnitText = findViewById(R.id.unit_label);

        // Load attributes (indices into R.styleable.NumericEntryView)
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.NumericEntryView, 0, defStyle);
        // Attributes are read by position in the styleable array, not in numeric order; position 2
        // is the maximum length, defaulting to 5 characters, and 6 is the decimal flag, defaulting
        // to false. Any exception is logged and the attributes after it are skipped.
        try {
            setText(typedArray.getString(0));
            setHint(typedArray.getString(1));
            setMaxLength(typedArray.getInt(2, 5));
            setAllowDecimals(typedArray.getBoolean(6, false));
            setUnitText(typedArray.getString(3));
            setUnitDescription(typedArray.getString(4));
            setUnitIcon(typedArray.getDrawable(5));
        } catch (Exception ex) {
            Timber.e(ex, "Exception parsing attributes");
        } finally {
            typedArray.recycle();
        }
    }

    public void setText(String text) {
        mBrandingEditText.setText(text);
    }

    private void setHint(String hint) {
        mBrandingEditText.setHint(hint);
    }

    private void setUnitIcon(Drawable icon) {
        mUnitIcon.setImageDrawable(icon);
    }

    private void setUnitText(String text) {
        mUnitText.setText(text);
    }

    private void setUnitDescription(String contentDescription) {
        mUnitIcon.setContentDescription(contentDescription);
    }

    private void setAllowDecimals(boolean allow) {
        if (allow) {
            // Adding the decimal flag to the number class lets the entry accept a decimal point;
            // the plain number class accepts whole digits only.
            mBrandingEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        } else {
            mBrandingEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    private void setMaxLength(int maxLength) {
        // Replaces any existing filters with one length filter, so with the default of 5 the sixth
        // typed character is rejected.
        mBrandingEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
    }

    public BrandingEditText getBrandingEditText() {
        return mBrandingEditText;
    }

    public String getValue() {
        return mBrandingEditText.getText().toString();
    }
}
