/*
 * Extends the row data with settings for a text-entry row: hint, editability, input type,
 * character limits, a required flag and an optional regular-expression validator. The hint is also
 * handed to the parent as the title but kept separately, so a later setHint changes only the hint
 * while getTitle keeps the original text.
 */
package co.dorsania.patientio.widget;

import com.rengwuxian.materialedittext.validation.RegexpValidator;

public class ListViewRowEditText extends ListViewRowData {
    private String mHint;
    private boolean mEditable = true;
    private int mInputType;
    private int mMinCharacters;
    private int mMaxCharacters;
    /**
     * Required by default, while the minimum and maximum character counts start at zero and the
     * validator at null until set.
     */
    private boolean mIsRequired = true;
    private RegexpValidator mRegexValidator;

    public ListViewRowEditText(String hint) {
        super(hint);

        mHint = hint;
    }

    public RegexpValidator getRegexValidator() { return mRegexValidator; }
    public void setRegexValidator(RegexpValidator validator) { mRegexValidator = validator; }

    public String getHint() { return mHint; }
    public void setHint(String hint) { mHint = hint; }

    public boolean isEditable() {
        return mEditable;
    }
    public void setEditable(boolean isEditable) { mEditable = isEditable; }

    public int getInputType() {
        return mInputType;
    }
    public void setInputType(int inputType) {
        mInputType = inputType;
    }

    public int getMinCharacters() {
        return mMinCharacters;
    }
    public void setMinCharacters(int min) { mMinCharacters = min; }

    public int getMaxCharacters() {
        return mMaxCharacters;
    }
    public void setMaxCharacters(int max) { mMaxCharacters = max; }

    public boolean isRequired() { return mIsRequired; }
    public void setRequired(boolean isRequired) { mIsRequired = isRequired; }
}
