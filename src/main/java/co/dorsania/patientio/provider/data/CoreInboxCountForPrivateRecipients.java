/*
 * A Func1 that hands each User to core.inboxCountForPrivateRecipients on the Core supplied at
 * construction and returns that method's result unchanged.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.patientio.sdk.model.User;

import rx.functions.Func1;

final class CoreInboxCountForPrivateRecipients implements Func1 {

    private final Core core;

    private CoreInboxCountForPrivateRecipients(Core core) {
        this.core = core;
    }

    private static Func1 create(Core core) {
        return new CoreInboxCountForPrivateRecipients(core);
    }

    /**
     * Creates a new wrapper on every call rather than sharing one, because each holds its own Core
     * reference.
     */
    public static Func1 newInstance(Core core) {
        return new CoreInboxCountForPrivateRecipients(core);
    }

    @Override
    public Object call(Object o) {
        return core.inboxCountForPrivateRecipients((User) o);
    }
}
