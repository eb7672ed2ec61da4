/*
 * A Func1 that passes each User to the static Core.userSponsorObservable and returns its result;
 * newInstance hands out one stateless instance.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.patientio.sdk.model.User;

import rx.functions.Func1;

final class CoreUserSponsorObservable implements Func1 {

    private CoreUserSponsorObservable() {
    }

    public static Func1 newInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return Core.userSponsorObservable((User) o);
    }

    private static final CoreUserSponsorObservable instance = new CoreUserSponsorObservable();
}
