/*
 * Captures a patient id and, when the ObservableRouter calls produce, returns
 * core.fetchCompletedTasks for that patient.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.androidrxtools.ObservableRouter;

import rx.Observable;

final class CoreFetchCompletedTasks implements ObservableRouter.IObservableProducer {

    private final Core core;
    /**
     * Fixed at construction; to fetch another patient's tasks, build a new producer with
     * newInstance.
     */
    private final String patientId;

    private CoreFetchCompletedTasks(Core core, String patientId) {
        this.core = core;
        this.patientId = patientId;
    }

    private static ObservableRouter.IObservableProducer create(Core core, String patientId) {
        return new CoreFetchCompletedTasks(core, patientId);
    }

    public static ObservableRouter.IObservableProducer newInstance(Core core, String patientId) {
        return new CoreFetchCompletedTasks(core, patientId);
    }

    @Override
    public Observable produce() {
        // The id is passed through unchecked; core decides how a null id is handled.
        return core.fetchCompletedTasks(patientId);
    }
}
