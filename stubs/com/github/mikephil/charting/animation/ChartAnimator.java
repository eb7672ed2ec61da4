// Stand-in for the MPAndroidChart library, which no registry serves: the animation phases; charts
// show their data whole, with no animation.
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    public float getPhaseX() {
        return 1f;
    }

    public float getPhaseY() {
        return 1f;
    }
}
