package co.dorsania.patientio.interfaces;

import android.support.v4.app.Fragment;

/**
 * Attach comes before resume, so an activity can register callbacks on a fragment early.
 */
public interface IFragmentAttachListener {

    /**
     * To be implemented by any activity which wishes to receive notification of
     * attached fragments. Useful when an activity needs to register a callback
     * on an attached fragment before it is completely resumed/visible.
     * @param fragment the thing just attached
     */
    void onFragmentAttach(Fragment fragment);
}
