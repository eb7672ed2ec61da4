/*
 * Bridges java.util.Observer notifications to core.onInboxUpdate, passing the notifying
 * java.util.Observable and its argument through unchanged.
 */
package co.dorsania.patientio.provider.data;

import java.util.Observable;
import java.util.Observer;

final class CoreOnInboxUpdate implements Observer {

    private final Core core;

    private CoreOnInboxUpdate(Core core) {
        this.core = core;
    }

    private static Observer create(Core core) {
        return new CoreOnInboxUpdate(core);
    }

    public static Observer newInstance(Core core) {
        return new CoreOnInboxUpdate(core);
    }

    @Override
    public void update(Observable observable, Object o) {
        // This is the java.util.Observable type, not the RxJava Observable used by the other
        // wrappers.
        core.onInboxUpdate(observable, o);
    }
}
