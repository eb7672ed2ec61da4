/*
 * Builds Drawables for touch feedback and simple shapes. These are a tinted pressable wrapper
 * around a base image, state lists that swap drawables when a view is disabled, pressed or
 * selected, and colored rounded-rect and oval shapes with uniform padding.
 */
package co.dorsania.patientio.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import co.dorsania.patientio.widget.PressableColorableDrawable;

public class DrawableUtils {

    /**
     * Loads the base drawable through ContextCompat, then wraps it with the default and pressed
     * tint colors.
     */
    public static Drawable buildPressableColorMaskDrawable(Context context, @DrawableRes int baseDrawableResId, int colorDefault, int colorPressed) {
        Drawable base = ContextCompat.getDrawable(context, baseDrawableResId);

        return buildPressableColorMaskDrawable(context, base, colorDefault, colorPressed);
    }

    private static Drawable buildPressableColorMaskDrawable(Context context, Drawable base, int colorDefault, int colorPressed) {
        PressableColorableDrawable pressableColorableDrawable = new PressableColorableDrawable(base, colorDefault, colorPressed);

        return pressableColorableDrawable;
    }

    public static Drawable buildPressableColorDrawable(int defaultColor, int pressedColor) {
        return buildPressableDrawable(new ColorDrawable(defaultColor), new ColorDrawable(pressedColor));
    }

    public static Drawable buildPressableDrawable(Drawable defaultDrawable, Drawable pressedDrawable) {
        StateListDrawable drawable = new StateListDrawable();

        // StateListDrawable picks the first entry that matches, so the empty catch-all must be
        // added last. A negative attribute means "not enabled", so a disabled view also shows the
        // pressed drawable.
        drawable.addState(new int[] {-android.R.attr.state_enabled}, pressedDrawable);
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[] {}, defaultDrawable);

        return drawable;
    }

    public static Drawable buildSelectableDrawable(Drawable defaultDrawable, Drawable clickedDrawable) {
        // A view that is disabled, pressed or selected shows clickedDrawable. Only the remaining
        // states fall through to defaultDrawable.
        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[] {-android.R.attr.state_enabled}, clickedDrawable);
        drawable.addState(new int[] {android.R.attr.state_pressed}, clickedDrawable);
        drawable.addState(new int[] {android.R.attr.state_selected}, clickedDrawable);
        drawable.addState(new int[] {}, defaultDrawable);

        return drawable;
    }

    public static ShapeDrawable buildRoundedRectColorDrawable(int cornerRadius, int padding, int color) {
        // The shape comes from ShapeUtils.buildRoundedRect. No intrinsic size is set, so the
        // drawable takes whatever bounds it is given.
        ShapeDrawable drawable = new ShapeDrawable(ShapeUtils.buildRoundedRect(cornerRadius));

        setShapeDrawableColor(drawable, color);
        setDrawablePaddingUniform(drawable, padding);

        return drawable;
    }

    public static ShapeDrawable buildOvalColorDrawable(int height, int width, int padding, int color) {
        ShapeDrawable drawable = new ShapeDrawable(ShapeUtils.buildOval(height, width));

        // The intrinsic size is set so that layouts measuring the oval see width by height. The
        // rounded-rect builder leaves this unset.
        drawable.setIntrinsicHeight(height);
        drawable.setIntrinsicWidth(width);

        setShapeDrawableColor(drawable, color);
        setDrawablePaddingUniform(drawable, padding);

        return drawable;
    }

    private static void setShapeDrawableColor(ShapeDrawable drawable, int color) {
        // The color goes on the shape's Paint, which ShapeDrawable uses to fill the shape.
        drawable.getPaint().setColor(color);
    }

    private static void setDrawablePaddingUniform(ShapeDrawable drawable, int padding) {
        drawable.setPadding(padding, padding, padding, padding);
    }


}
