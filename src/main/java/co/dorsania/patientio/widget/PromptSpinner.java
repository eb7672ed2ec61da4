package co.dorsania.patientio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import co.dorsania.patientio.R;

/**
 * The spinner of the forms, with its prompt as the title of its choices. A selection of -1 leaves
 * it with no chosen entry: it shows its prompt (or "Select One" where it has none) and reports no
 * selected position until the user picks an entry.
 */
public class PromptSpinner extends AppCompatSpinner {

    private boolean mNothingChosen;

    private final TextPaint mPromptPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

    public PromptSpinner(Context context) {
        super(context);
    }

    public PromptSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        // choose runs first, so getSelectedItemPosition already reflects the new state while the
        // spinner updates.
        boolean picked = choose(position);
        // The underlying spinner cannot hold -1, so entry 0 stays selected behind the prompt.
        super.setSelection(Math.max(position, 0));
        tellPicked(picked, position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean picked = choose(position);
        super.setSelection(Math.max(position, 0), animate);
        tellPicked(picked, position);
    }

    @Override
    public int getSelectedItemPosition() {
        // INVALID_POSITION is -1, the value a caller passes to clear the choice.
        return mNothingChosen ? INVALID_POSITION : super.getSelectedItemPosition();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout can rebuild the selected view, so its visibility is set again each time.
        showChosenEntry();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mNothingChosen) {
            CharSequence prompt = getPrompt() != null ? getPrompt() : getContext().getString(R.string.S_Select_One);
            mPromptPaint.setColor(Color.GRAY);
            mPromptPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
            // The prompt is drawn after the children, so it lies over the hidden entry, 8 dp in
            // from the padding. Ascent is negative, so a height of 48 with ascent -15 and descent
            // 4 puts the baseline at 29.5, centring the text.
            canvas.drawText(prompt.toString(), getPaddingLeft() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()),
                    (getHeight() - mPromptPaint.ascent() - mPromptPaint.descent()) / 2, mPromptPaint);
        }
    }

    /** Records whether an entry is chosen; true when this is the user's pick out of no choice. */
    private boolean choose(int position) {
        boolean picked = mNothingChosen && position >= 0;
        mNothingChosen = position < 0;
        return picked;
    }

    /**
     * The entry behind the prompt is the first one, so picking it moves no position and the
     * spinner itself would not tell its listener.
     */
    private void tellPicked(boolean picked, int position) {
        showChosenEntry();
        // Positions above 0 change the position and fire the spinner's own listener, so only 0 is
        // reported here.
        if (picked && position == 0 && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }

    /** The first entry stays laid out behind the prompt, but out of sight. */
    private void showChosenEntry() {
        View shown = getSelectedView();
        if (shown != null) {
            shown.setVisibility(mNothingChosen ? INVISIBLE : VISIBLE);
        }
    }
}
