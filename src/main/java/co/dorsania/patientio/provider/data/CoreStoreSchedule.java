/*
 * An Action1 that hands each emitted Schedule to the static Core.storeSchedule together with the
 * schedule id captured at construction.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.patientio.sdk.model.Schedule;

import rx.functions.Action1;

final class CoreStoreSchedule implements Action1 {

    private final String scheduleId;

    private CoreStoreSchedule(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    private static Action1 create(String scheduleId) {
        return new CoreStoreSchedule(scheduleId);
    }

    public static Action1 newInstance(String scheduleId) {
        return new CoreStoreSchedule(scheduleId);
    }

    @Override
    public void call(Object o) {
        // The id comes from this object, not from the Schedule, so the pairing relies on
        // newInstance receiving the matching id.
        Core.storeSchedule(scheduleId, (Schedule) o);
    }
}
