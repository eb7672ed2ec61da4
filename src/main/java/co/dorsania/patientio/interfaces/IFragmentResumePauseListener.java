package co.dorsania.patientio.interfaces;

import android.support.v4.app.Fragment;

/**
 * Lets an activity follow which fragments are currently active through their resume and pause
 * calls.
 */
public interface IFragmentResumePauseListener {

    /**
     * To be implemented by any activity which wishes to receive notification of
     * fragments being resumed or paused.
     *
     * @param fragment the fragment which was just resumed.
     */
    void onFragmentResumed(Fragment fragment);

    /**
     * @param fragment the fragment which was just paused.
     */
    void onFragmentPaused(Fragment fragment);
}
