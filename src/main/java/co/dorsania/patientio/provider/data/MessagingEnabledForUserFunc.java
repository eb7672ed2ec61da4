/*
 * Maps each emitted User, paired with a MessagingParty captured at construction, through
 * Core.messagingEnabledForUser, and the result type is left to Core.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.User;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class MessagingEnabledForUserFunc implements Func1 {
    /**
     * This field is fixed for each instance, because lambdaFactory$ creates a fresh object for
     * every party instead of sharing one.
     */
    private final MessagingParty party;

    private MessagingEnabledForUserFunc(MessagingParty party) {
        this.party = party;
    }

    private static Func1 get$Lambda(MessagingParty party) {
        return new MessagingEnabledForUserFunc(party);
    }

    public static Func1 lambdaFactory$(MessagingParty party) {
        return new MessagingEnabledForUserFunc(party);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object value) {
        // A value that is not a User throws ClassCastException here.
        return Core.messagingEnabledForUser(this.party, (User)value);
    }
}
