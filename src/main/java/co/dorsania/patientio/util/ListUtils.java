package co.dorsania.patientio.util;

import android.text.TextUtils;

import java.util.List;

/**
 * Turns lists of strings into the single values a form shows or sends.
 */
public class ListUtils {

    /** The items joined with ", ". */
    public static String convertListToString(List<String> list) {
        // An empty list gives an empty string, and a single item comes back with no separator.
        return TextUtils.join(", ", list);
    }

    /** The only item of the list, or null when it is empty. */
    public static String getStringFromSingletonList(List<String> list) {
        // Any items after the first are ignored.
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
