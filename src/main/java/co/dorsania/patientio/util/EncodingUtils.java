/*
 * Converts Bitmaps to base64 PNG strings carrying BASE_64_PNG_PREFIX, and decodes such strings
 * back into Bitmaps.
 */
package co.dorsania.patientio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import timber.log.Timber;

/**
 *
 * Encoding and decoding base64 strings
 *
 */
public class EncodingUtils {
    public static final String BASE_64_PNG_PREFIX = "data:image/png;base64,";

    /*
* base 64 encode bitmap
* */
    public static String base64Encode(Bitmap bmap) {

        // Returns null for a null bitmap or when PNG compression fails. PNG is lossless, so the
        // quality value of 100 has no effect.
        if (bmap != null) {
            //Convert the image to a base 64 string
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (bmap.compress(Bitmap.CompressFormat.PNG, 100, baos)) {
                byte[] b = baos.toByteArray();
                // NO_WRAP keeps the encoded text on a single line, so no newlines end up inside
                // the prefixed string.
                return EncodingUtils.BASE_64_PNG_PREFIX + Base64.encodeToString(b, Base64.NO_WRAP);
            }
        }


        return null;
    }

    /*
* base 64 decode to bitmap
* */
    public static Bitmap decodeBase64(String input) {
        // Null, empty or unprefixed input returns null. Flag 0 is Base64.DEFAULT.
        // decodeByteArray's null result for undecodable bytes is returned as is.
        if (!TextUtils.isEmpty(input) && input.startsWith(EncodingUtils.BASE_64_PNG_PREFIX)) {
            try {
                String base64 = input.substring(EncodingUtils.BASE_64_PNG_PREFIX.length());
                byte[] decodedByte = Base64.decode(base64, 0);

                return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
            } catch (Exception ex) {
                Timber.e(ex, "Exception in decodeBase64");
            }
        }

        Timber.e("decodeBase64 returning null. input:" + input);
        return null;
    }
}
