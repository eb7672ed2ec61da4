package co.dorsania.patientio.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Text helpers: capitalisation, trimming, version comparison and mime types.
 */
public class StringUtils {

    /**
     * The first letter upper-cased and the rest lower-cased, so MALE gives "Male"; null stays null.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Case follows the device's default locale, so the result can differ between devices.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1).toLowerCase(Locale.getDefault());
    }

    /**
     * Each space-separated word capitalised, so "JUST ONCE" gives "Just Once"; null stays null.
     */
    public static String capitalizeFully(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        // The -1 limit keeps the empty words between doubled or trailing spaces, so spacing
        // survives: "a  b" gives "A  B".
        for (String word : text.split(" ", -1)) {
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append(capitalize(word));
        }
        return result.toString();
    }

    /**
     * The text without any trailing run of the given characters; null stays null.
     */
    public static String stripEnd(String text, String stripChars) {
        if (text == null) {
            return null;
        }
        int end = text.length();
        // stripChars is a set of characters, not a suffix: "x-.-" with "-." gives "x".
        while (end > 0 && stripChars.indexOf(text.charAt(end - 1)) >= 0) {
            end--;
        }
        return text.substring(0, end);
    }

    /**
     * Compares dotted version numbers part by part, numerically: negative when the first is older,
     * zero when equal, positive when newer. A missing part counts as 0, so "3.1" equals "3.1.0".
     */
    public static int versionCompare(String first, String second) {
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Each part must be a number, or NumberFormatException is thrown. Because parts
            // compare numerically, "3.10" is newer than "3.9".
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * The mime type for the extension of a URL or path, or null when it is unknown.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty()) {
            // getFileExtensionFromUrl can give an empty result for names it does not accept, such
            // as ones with spaces, so the text after the last dot is used.
            int dot = url.lastIndexOf('.');
            extension = dot >= 0 ? url.substring(dot + 1) : "";
        }
        // The extension is lower-cased with a fixed locale because MimeTypeMap knows only
        // lower-case extensions.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }
}
