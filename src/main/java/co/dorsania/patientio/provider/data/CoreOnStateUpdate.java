/*
 * Adapts core.onStateUpdate to the java.util.Observer interface, so the captured Core receives the
 * source and the argument whenever an observed object notifies its observers.
 */
package co.dorsania.patientio.provider.data;

import java.util.Observable;
import java.util.Observer;

final class CoreOnStateUpdate implements Observer {

    private final Core core;

    private CoreOnStateUpdate(Core core) {
        this.core = core;
    }

    private static Observer create(Core core) {
        return new CoreOnStateUpdate(core);
    }

    public static Observer newInstance(Core core) {
        return new CoreOnStateUpdate(core);
    }

    @Override
    public void update(Observable observable, Object o) {
        core.onStateUpdate(observable, o);
    }
}
