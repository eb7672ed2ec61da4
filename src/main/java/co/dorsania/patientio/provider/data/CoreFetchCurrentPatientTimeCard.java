/*
 * Holds a Core and a patient id, and through the ObservableRouter producer interface obtains
 * core.fetchCurrentPatientTimeCard for that patient only when produce is called.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.androidrxtools.ObservableRouter;

import rx.Observable;

final class CoreFetchCurrentPatientTimeCard implements ObservableRouter.IObservableProducer {

    private final Core core;
    private final String patientId;

    private CoreFetchCurrentPatientTimeCard(Core core, String patientId) {
        this.core = core;
        this.patientId = patientId;
    }

    private static ObservableRouter.IObservableProducer create(Core core, String patientId) {
        return new CoreFetchCurrentPatientTimeCard(core, patientId);
    }

    public static ObservableRouter.IObservableProducer newInstance(Core core, String patientId) {
        return new CoreFetchCurrentPatientTimeCard(core, patientId);
    }

    @Override
    public Observable produce() {
        // Nothing is cached; each produce call asks core again for an Observable.
        return core.fetchCurrentPatientTimeCard(patientId);
    }
}
