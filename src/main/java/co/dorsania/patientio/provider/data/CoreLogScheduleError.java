/*
 * An Action1 that passes a Throwable to the static Core.logScheduleError and can serve as an error
 * callback; one shared instance serves all callers.
 */
package co.dorsania.patientio.provider.data;

import rx.functions.Action1;

final class CoreLogScheduleError implements Action1 {

    private CoreLogScheduleError() {
    }

    public static Action1 newInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        Core.logScheduleError((Throwable) o);
    }

    private static final CoreLogScheduleError instance = new CoreLogScheduleError();
}
