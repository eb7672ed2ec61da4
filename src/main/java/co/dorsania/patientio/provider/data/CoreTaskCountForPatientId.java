/*
 * A Func1 that maps each Schedule to the value of the static Core.taskCountForPatientId; it is
 * stateless, so newInstance always returns the same object.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.patientio.sdk.model.Schedule;

import rx.functions.Func1;

final class CoreTaskCountForPatientId implements Func1 {

    private CoreTaskCountForPatientId() {
    }

    public static Func1 newInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return Core.taskCountForPatientId((Schedule) o);
    }

    private static final CoreTaskCountForPatientId instance = new CoreTaskCountForPatientId();
}
