/*
 * Pairs a patient id with an organization id and, when the ObservableRouter calls produce, returns
 * core.fetchPatientCarePlans for that pair. Each newInstance call builds a separate immutable
 * producer.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.androidrxtools.ObservableRouter;

import rx.Observable;

final class CoreFetchPatientCarePlans implements ObservableRouter.IObservableProducer {

    private final Core core;
    private final String patientId;
    private final String organizationId;

    private CoreFetchPatientCarePlans(Core core, String patientId, String organizationId) {
        this.core = core;
        this.patientId = patientId;
        this.organizationId = organizationId;
    }

    private static ObservableRouter.IObservableProducer create(Core core, String patientId, String organizationId) {
        return new CoreFetchPatientCarePlans(core, patientId, organizationId);
    }

    public static ObservableRouter.IObservableProducer newInstance(Core core, String patientId, String organizationId) {
        return new CoreFetchPatientCarePlans(core, patientId, organizationId);
    }

    @Override
    public Observable produce() {
        // Both ids are passed in the order they were given to newInstance, so swapping them at the
        // call site would query the wrong patient and organization.
        return core.fetchPatientCarePlans(patientId, organizationId);
    }
}
