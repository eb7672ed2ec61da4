package co.dorsania.patientio.io;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Local file paths for content the user picked.
 */
public class PathUtils {

    /**
     * The file path behind a picked item: the path of a file URI, or the data column of a content
     * URI; null when the provider gives none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already holds the path; only other schemes go to the content resolver.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every return and skips a null one.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (IllegalArgumentException ex) {
            // getColumnIndexOrThrow throws this when the provider has no data column; that counts
            // as no path.
            return null;
        }
        return null;
    }

    /** The extension of a file name without the dot, or null when it has none. */
    public static String getExtension(String filename) {
        // The last dot counts: "a.tar.gz" gives "gz", "name." gives "" and ".profile" gives
        // "profile".
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot >= 0 ? filename.substring(dot + 1) : null;
    }
}
