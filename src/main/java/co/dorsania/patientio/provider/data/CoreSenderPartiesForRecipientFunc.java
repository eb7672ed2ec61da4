/*
 * Binds a Core instance into an RxJava Func1, so each emitted List is mapped through that
 * instance's senderPartiesForRecipient method.
 */
package co.dorsania.patientio.provider.data;

import java.util.List;

import rx.functions.Func1;

final class CoreSenderPartiesForRecipientFunc implements Func1 {
    /**
     * Unlike the neighbouring helpers, which call static Core methods, this one needs a live Core.
     */
    private final Core core;

    private CoreSenderPartiesForRecipientFunc(Core core) {
        this.core = core;
    }

    private static Func1 get$Lambda(Core core) {
        return new CoreSenderPartiesForRecipientFunc(core);
    }

    public static Func1 lambdaFactory$(Core core) {
        return new CoreSenderPartiesForRecipientFunc(core);
    }

    @Override
    public Object call(Object value) {
        return this.core.senderPartiesForRecipient((List)value);
    }
}
