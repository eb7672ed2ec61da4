// Stand-in for the MPAndroidChart library, which no registry serves: one bubble: a value at an x index with
// a size.
package com.github.mikephil.charting.data;

public class BubbleEntry extends Entry {

    private final float mSize;

    public BubbleEntry(int xIndex, float val, float size) {
        super(val, xIndex);
        mSize = size;
    }

    public float getSize() {
        return mSize;
    }
}
