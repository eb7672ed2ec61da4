/*
 * A Func1 that turns each User into the result of the static Core.userSponsorStream; it keeps no
 * state, so one instance is shared by all callers.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.patientio.sdk.model.User;

import rx.functions.Func1;

final class CoreUserSponsorStream implements Func1 {

    private CoreUserSponsorStream() {
    }

    public static Func1 newInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return Core.userSponsorStream((User) o);
    }

    private static final CoreUserSponsorStream instance = new CoreUserSponsorStream();
}
