/*
 * A Func1 that maps a User through the static Core.inboxCountForUserOrgs; it needs no Core
 * instance, so it is shared as one stateless object.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.patientio.sdk.model.User;

import rx.functions.Func1;

final class CoreInboxCountForUserOrgs implements Func1 {

    private CoreInboxCountForUserOrgs() {
    }

    public static Func1 newInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return Core.inboxCountForUserOrgs((User) o);
    }

    private static final CoreInboxCountForUserOrgs instance = new CoreInboxCountForUserOrgs();
}
