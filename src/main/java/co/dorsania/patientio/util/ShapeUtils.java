/*
 * Package-private factories for drawable shapes: a rounded rectangle with one radius on every
 * corner, and an oval.
 */
package co.dorsania.patientio.util;

import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;

class ShapeUtils {

    public static RoundRectShape buildRoundedRect(int radius) {
        // The eight values are an x and y radius for each of the four corners, all set to the same
        // radius.
        float[] outerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        return new RoundRectShape(outerRadii, null, null);
    }

    public static OvalShape buildOval(int height, int width) {
        OvalShape oval = new OvalShape();
        oval.resize(40, 40);
        return new OvalShape();
    }
}
