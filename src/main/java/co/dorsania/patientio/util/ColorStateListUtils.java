/*
 * Builds ColorStateList objects that map view states to colors, for pressed, selected, or
 * selected-versus-faded appearances.
 */
package co.dorsania.patientio.util;

import android.content.res.ColorStateList;
import android.graphics.Color;

public class ColorStateListUtils {

    public static ColorStateList buildPressableColorStateList(int colorDefault, int colorPressed) {
        // ColorStateList uses the first state set that matches, so the empty set must come last as
        // the fallback. Pressed gives colorPressed, and anything else gives colorDefault.
        final int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed },
                new int[] { }
        };

        final int[] colors = new int[] {
                colorPressed,
                colorDefault
        };

        return new ColorStateList(states, colors);
    }

    public static ColorStateList buildSelectableColorStateList(int colorDefault, int colorPressed) {
        // Pressed and selected both map to colorPressed, and every other state falls through to
        // colorDefault.
        final int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed },
                new int[] { android.R.attr.state_selected },
                new int[] { }
        };

        final int[] colors = new int[] {
                colorPressed,
                colorPressed,
                colorDefault
        };

        return new ColorStateList(states, colors);
    }

    public static ColorStateList buildSelectedWithAlpha(int color, float unselectedAlpha) {
        // The alpha is clamped and truncated. For example, 0.5 gives alpha 127, because 127.5 is
        // cast down. Values above 1 clamp to 255 and values below 0 clamp to 0, while the RGB
        // channels are kept from color.
        final int unselectedColor = Color.argb((int) Math.max(Math.min(255F * unselectedAlpha, 255F), 0F), //Wrap the alpha in a min/max to make sure it's in the range
                Color.red(color), Color.green(color), Color.blue(color));

        final int[][] states = new int[][] {
                new int[] {android.R.attr.state_selected},
                new int[] {}
        };

        final int[] colors = new int[] {
                color,
                unselectedColor
        };

        return new ColorStateList(states, colors);
    }
}
