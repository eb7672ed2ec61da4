/*
 * Adapts the static Core.appointmentBadgeCountForPatient to an RxJava Func1, so a stream of User
 * values can be mapped through it.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.patientio.sdk.model.User;

import rx.functions.Func1;

final class CoreAppointmentBadgeCount implements Func1 {

    private CoreAppointmentBadgeCount() {
    }

    public static Func1 newInstance() {
        // Returns one shared instance, which holds no state.
        return instance;
    }

    @Override
    public Object call(Object o) {
        return Core.appointmentBadgeCountForPatient((User) o);
    }

    private static final CoreAppointmentBadgeCount instance = new CoreAppointmentBadgeCount();
}
