/*
 * A Func1 that maps a User to the result of the static Core.senderPartiesForRecipient; it holds no
 * state, so newInstance returns one shared object.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.patientio.sdk.model.User;

import rx.functions.Func1;

final class CoreSenderPartiesForRecipient implements Func1 {

    private CoreSenderPartiesForRecipient() {
    }

    public static Func1 newInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return Core.senderPartiesForRecipient((User) o);
    }

    private static final CoreSenderPartiesForRecipient instance = new CoreSenderPartiesForRecipient();
}
