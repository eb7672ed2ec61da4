/*
 * Reports whether a fragment and every fragment above it have options menus enabled.
 */
package co.dorsania.patientio.util;

import android.support.v4.app.Fragment;

public class MenuUtil {

    public static boolean hasOptionsMenu (Fragment fragment) {
        Fragment frag = fragment;
        // Returns true only after the walk passes the top-level fragment with menus enabled at
        // each level; the first level without one gives false.
        while (frag.hasOptionsMenu()) {
            frag = frag.getParentFragment();
            if (frag == null) {
                return true;
            }
        }
        return false;
    }
}
