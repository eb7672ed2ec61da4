package co.dorsania.patientio.interfaces;

import com.getbase.floatingactionbutton.FloatingActionButton;

/**
 * Lets each tab control the FAB state.
 */
public interface IFabProvider {
    FloatingActionButton provideFab();
    /**
     * sender names the FAB that this show or hide request concerns.
     */
    void setFabShowing(FloatingActionButton sender, boolean show);
    boolean fabIsAllowed();
}
