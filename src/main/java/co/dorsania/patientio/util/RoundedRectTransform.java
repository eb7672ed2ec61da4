/*
 * Picasso transformation that paints each loaded bitmap into a new ARGB bitmap of the same size as
 * a rounded rectangle, through a clamped shader, so the corners outside the curve stay
 * transparent. The source is recycled and the new bitmap is returned in its place.
 */
package co.dorsania.patientio.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners of an image by the app's corner radius.
 */
public class RoundedRectTransform implements Transformation {

    private static final float CORNER_RADIUS_DP = 4f;

    @Override
    public Bitmap transform(Bitmap source) {
        // The radius is in dp scaled by the system display density, so at a density of 2.0 it is 8
        // pixels.
        float radius = CORNER_RADIUS_DP * Resources.getSystem().getDisplayMetrics().density;
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // Once a new bitmap is returned, Picasso requires the source to be recycled, so it must
        // not be used after this.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "rounded_rect";
    }
}
