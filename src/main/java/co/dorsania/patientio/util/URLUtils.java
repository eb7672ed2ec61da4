package co.dorsania.patientio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

public class URLUtils {

    /**
     * Downloads the image at the URL; null when there is no URL or it cannot be read. Blocks, so
     * call it off the main thread.
     */
    public static Bitmap getBitmapFromURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Try-with-resources closes the stream on every path, including decode failures.
            try (InputStream in = connection.getInputStream()) {
                // decodeStream gives null for data that is not an image, so callers see null for
                // that case too.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception ex) {
            Timber.w(ex, "Unable to load bitmap from %s", url);
            return null;
        }
    }
}
