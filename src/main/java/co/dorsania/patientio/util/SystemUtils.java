/*
 * Helpers that turn a name into a resource-style identifier and compare objects that may be null.
 */
package co.dorsania.patientio.util;

public class SystemUtils {

    public static String androidResourseNameForName(String resourceName) {
        // Replaces every hyphen with '_', so "ic-back" becomes "ic_back".
        return resourceName.replace('-', '_');
    }

    /**
     * Two nulls are equal, and a null is never equal to a non-null object.
     */
    public static boolean objectsEqual(Object o1, Object o2) {
        return (o1 == o2 || (o1 != null && o1.equals(o2)));
    }

}
