/*
 * Captures every argument of core.fetchTaskOutcomesForTask (patient, task, a date range and
 * organization) and passes them on unchanged when the ObservableRouter calls produce. The producer
 * is immutable once built, so one instance always asks for the same outcome query.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.androidrxtools.ObservableRouter;

import org.joda.time.LocalDate;

import rx.Observable;

final class CoreFetchTaskOutcomesForTask implements ObservableRouter.IObservableProducer {

    private final Core core;
    private final String patientId;
    private final String taskId;
    /**
     * Joda LocalDate values carry no time of day or zone; whether the range ends are inclusive is
     * decided by core, not here.
     */
    private final LocalDate startDate;
    private final LocalDate endDate;
    private final String organizationId;

    private CoreFetchTaskOutcomesForTask(Core core, String patientId, String taskId, LocalDate startDate, LocalDate endDate, String organizationId) {
        this.core = core;
        this.patientId = patientId;
        this.taskId = taskId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.organizationId = organizationId;
    }

    private static ObservableRouter.IObservableProducer create(Core core, String patientId, String taskId, LocalDate startDate, LocalDate endDate, String organizationId) {
        return new CoreFetchTaskOutcomesForTask(core, patientId, taskId, startDate, endDate, organizationId);
    }

    public static ObservableRouter.IObservableProducer newInstance(Core core, String patientId, String taskId, LocalDate startDate, LocalDate endDate, String organizationId) {
        return new CoreFetchTaskOutcomesForTask(core, patientId, taskId, startDate, endDate, organizationId);
    }

    @Override
    public Observable produce() {
        // The argument order must match core's signature exactly, because the three Strings can be
        // swapped without a compile error.
        return core.fetchTaskOutcomesForTask(patientId, taskId, startDate, endDate, organizationId);
    }
}
