/*
 * Maps a User to core.inboxCountForPrivate on the captured Core instance, so a User stream can be
 * transformed with this Func1.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.patientio.sdk.model.User;

import rx.functions.Func1;

final class CoreInboxCountForPrivate implements Func1 {

    private final Core core;

    private CoreInboxCountForPrivate(Core core) {
        this.core = core;
    }

    private static Func1 create(Core core) {
        return new CoreInboxCountForPrivate(core);
    }

    public static Func1 newInstance(Core core) {
        return new CoreInboxCountForPrivate(core);
    }

    @Override
    public Object call(Object o) {
        // Unlike the static helpers, this depends on the Core given to newInstance.
        return core.inboxCountForPrivate((User) o);
    }
}
