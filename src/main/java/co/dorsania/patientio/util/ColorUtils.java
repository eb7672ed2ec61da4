package co.dorsania.patientio.util;

import android.graphics.Color;

public class ColorUtils {

    /** The colour with its alpha replaced by the given fraction of opaque. */
    public static int getColorWithAlpha(int color, float alpha) {
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
