/*
 * State-list drawable that shows the same source drawable in every state and tints it by
 * multiplying with one of two colours: the pressed colour while the pressed state is present, the
 * default colour otherwise.
 */
package co.dorsania.patientio.widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

@SuppressWarnings("unused")
public class PressableColorableDrawable extends StateListDrawable {
    private int mDefaultFilterColor;
    private int mPressedFilterColor;
    
    public PressableColorableDrawable(Drawable src, int defaultFilterColor, int pressedFilterColor) {
        mDefaultFilterColor = defaultFilterColor;
        mPressedFilterColor = pressedFilterColor;
        addState(new int[]{android.R.attr.state_pressed}, src);
        addState(StateSet.WILD_CARD, src);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean isStatePressedInArray = false;
        // Scans the whole state array for the pressed attribute, so the order of states doesn't
        // matter.
        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                isStatePressedInArray = true;
            }
        }

        if (isStatePressedInArray) {
            this.setColorFilter(mPressedFilterColor, PorterDuff.Mode.MULTIPLY);
        } else {
            this.setColorFilter(mDefaultFilterColor, PorterDuff.Mode.MULTIPLY);
        }

        // The superclass still picks the child drawable, which is the same source for both
        // entries.
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Always reports stateful so the owning view forwards state changes and onStateChange
        // runs.
        return true;
    }
}
