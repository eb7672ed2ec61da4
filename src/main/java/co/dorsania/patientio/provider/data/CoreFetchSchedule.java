/*
 * Wraps core.fetchSchedule for one schedule id as an ObservableRouter producer, so the Observable
 * is built only when the router calls produce.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.androidrxtools.ObservableRouter;

import rx.Observable;

final class CoreFetchSchedule implements ObservableRouter.IObservableProducer {

    private final Core core;
    /**
     * Set once in the constructor, so produce always fetches this same schedule.
     */
    private final String scheduleId;

    private CoreFetchSchedule(Core core, String scheduleId) {
        this.core = core;
        this.scheduleId = scheduleId;
    }

    private static ObservableRouter.IObservableProducer create(Core core, String scheduleId) {
        return new CoreFetchSchedule(core, scheduleId);
    }

    public static ObservableRouter.IObservableProducer newInstance(Core core, String scheduleId) {
        return new CoreFetchSchedule(core, scheduleId);
    }

    @Override
    public Observable produce() {
        return core.fetchSchedule(scheduleId);
    }
}
