/*
 * Finds the nearest object that implements a listener type for a fragment. It searches the
 * fragment's parent fragments first and falls back to the hosting activity. Two overloads apply
 * the same search order to support-library and platform fragments. When asked to, it throws a
 * RuntimeException instead of returning null if nothing matches.
 */
package co.dorsania.patientio.util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;

public class ListenerUtils {

    /**
     * The fragment itself is never checked, only its ancestors. The closest matching parent wins,
     * and the activity is used only when no parent matches.
     */
    public static <T> T findParentListener(Class<T> listenerClass, Fragment fragment, boolean shouldThrowExceptionIfMissing) {
        T listener = null;
        Fragment frag = fragment;
        while (frag.getParentFragment() != null) {
            frag = frag.getParentFragment();
            if (listenerClass.isInstance(frag)) {
                listener = (T)frag;
                break;
            }
        }
        Activity activity = fragment.getActivity();
        if (listener == null && activity != null && listenerClass.isInstance(activity)) {
            listener = (T)activity;
        }
        if (shouldThrowExceptionIfMissing && listener == null) {
            throw new RuntimeException("Fragment must be attached to a the specified listener type");
        }
        return listener;
    }

    public static <T> T findParentListener(Class<T> listenerClass, android.app.Fragment fragment, boolean shouldThrowExceptionIfMissing) {
        T listener = null;
        android.app.Fragment frag = fragment;
        // getParentFragment exists on platform fragments only from API 17, so older releases check
        // only the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            while (frag.getParentFragment() != null) {
                frag = frag.getParentFragment();
                if (listenerClass.isInstance(frag)) {
                    listener = (T)frag;
                    break;
                }
            }
        }
        Activity activity = fragment.getActivity();
        if (listener == null && activity != null && listenerClass.isInstance(activity)) {
            listener = (T)activity;
        }
        if (shouldThrowExceptionIfMissing && listener == null) {
            throw new RuntimeException("Fragment must be attached to a the specified listener type");
        }
        return listener;
    }
}
