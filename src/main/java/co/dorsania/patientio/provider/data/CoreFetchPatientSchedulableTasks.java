/*
 * Captures a patient id and an organization id so the ObservableRouter can later obtain
 * core.fetchPatientSchedulableTasks for them by calling produce; the producer holds no other
 * state.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.androidrxtools.ObservableRouter;

import rx.Observable;

final class CoreFetchPatientSchedulableTasks implements ObservableRouter.IObservableProducer {

    private final Core core;
    private final String patientId;
    private final String organizationId;

    private CoreFetchPatientSchedulableTasks(Core core, String patientId, String organizationId) {
        this.core = core;
        this.patientId = patientId;
        this.organizationId = organizationId;
    }

    private static ObservableRouter.IObservableProducer create(Core core, String patientId, String organizationId) {
        return new CoreFetchPatientSchedulableTasks(core, patientId, organizationId);
    }

    /**
     * The order is patient id, then organization id; both are plain Strings, so the compiler
     * cannot catch a swapped pair.
     */
    public static ObservableRouter.IObservableProducer newInstance(Core core, String patientId, String organizationId) {
        return new CoreFetchPatientSchedulableTasks(core, patientId, organizationId);
    }

    @Override
    public Observable produce() {
        return core.fetchPatientSchedulableTasks(patientId, organizationId);
    }
}
