/*
 * A chart entry that carries a min and max alongside its value, used by the range line classes to
 * span a band. copy keeps the value, x index, attached data and both bounds. equalTo adds the
 * bounds to the comparison, and CREATOR rebuilds entries from a Parcel.
 */
package co.dorsania.patientio.lib.charting;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.mikephil.charting.data.Entry;

public class RangeLineEntry extends Entry {
    /**
     * Both bounds default to 0 and are read by RangeLineDataSet to compute the y-axis limits.
     */
    private float mMin = 0f;
    private float mMax = 0f;

    public RangeLineEntry(float val, float min, float max, int xIndex) {
        super(val, xIndex);
        mMin = min;
        mMax = max;
    }

    /**
     * Private so that the attached data object is passed in only by copy.
     */
    private RangeLineEntry(float val, float min, float max, int xIndex, Object object) {
        super(val, xIndex, object);
        mMin = min;
        mMax = max;
    }

    public float getMin() {
        return mMin;
    }

    public void setMin(float min) {
        mMin = min;
    }

    public float getMax() {
        return mMax;
    }

    public void setMax(float max) {
        mMax = max;
    }

    @Override
    public RangeLineEntry copy() {
        RangeLineEntry r = new RangeLineEntry(getVal(), mMin, mMax, getXIndex(), getData());
        return r;
    }

    /**
     * Use this to compare all aspects of two entries very strictly!
     * Extends equalTo(Entry) with a few extra checks
     * @param r the entry to compare with
     * @return equality.
     */
    public boolean equalTo(RangeLineEntry r) {
        // Data objects must be the same reference, and each float may differ by at most 0.00001;
        // values 1.0 and 1.000005 count as equal, while 1.0 and 1.00002 do not.
        return r != null && r.getData() == getData() &&
                r.getXIndex() == getXIndex() &&
                !(Math.abs(r.getVal() - getVal()) > 0.00001f) &&
                !(Math.abs(r.getMin() - getMin()) > 0.00001f) &&
                Math.abs(r.getMax() - getMax()) <= 0.00001f;
    }

    public static final Parcelable.Creator<RangeLineEntry> CREATOR = new Parcelable
            .Creator<RangeLineEntry>() {
        public RangeLineEntry createFromParcel(Parcel source) {
            return new RangeLineEntry(source);
        }

        public RangeLineEntry[] newArray(int size) {
            return new RangeLineEntry[size];
        }
    };

    private RangeLineEntry(Parcel in) {
        super(in);
    }

    @Override
    public String toString() {
        return "RangeLineEntry, xIndex: " + getXIndex() +
                " val (sum): " + getVal() +
                " min: " + getMin() +
                " max: " + getMax();
    }
}
