/*
 * A line data set whose y bounds come from each RangeLineEntry's min and max rather than its
 * value, so the axis spans the whole range band. Every entry must be a RangeLineEntry. A flag, on
 * by default, records whether the linear range should be drawn.
 */
package co.dorsania.patientio.lib.charting;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class RangeLineDataSet extends LineDataSet {
    private boolean mDrawLinearRange = true;

    public RangeLineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    public void calcMinMax(int start, int end) {
        if (mYVals == null) {
            return;
        }

        final int yValCount = mYVals.size();

        if (yValCount == 0) {
            return;
        }

        int endValue;

        // An end of 0 or past the last entry means "to the end"; with 5 entries, end 0 or 9 gives
        // endValue 4.
        if (end == 0 || end >= yValCount) {
            endValue = yValCount - 1;
        } else {
            endValue = end;
        }

        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;

        for (int i = start; i <= endValue; i++) {
            // The cast throws ClassCastException if the list holds a plain Entry.
            RangeLineEntry r = (RangeLineEntry)mYVals.get(i);

            // Entries that are null or have a NaN value are skipped, even if their min and max are
            // set.
            if (r != null && !Float.isNaN(r.getVal())) {

                if (r.getMin() < mYMin)
                    mYMin = r.getMin();

                if (r.getMax() > mYMax)
                    mYMax = r.getMax();
            }
        }

        // No usable entry was found, so the bounds fall back to 0 and 0 instead of infinite
        // extremes.
        if (mYMin == Float.MAX_VALUE) {
            mYMin = 0.f;
            mYMax = 0.f;
        }
    }

    public boolean isDrawLinearRangeEnabled() {
        return mDrawLinearRange;
    }

    public void setDrawLinearRange(boolean enabled) {
        mDrawLinearRange = enabled;
    }
}
