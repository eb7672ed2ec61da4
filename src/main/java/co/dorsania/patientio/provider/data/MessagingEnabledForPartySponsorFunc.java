/*
 * Maps each emitted Sponsor, together with a MessagingParty fixed at construction, through
 * Core.messagingEnabledForPartyStream. lambdaFactory$ builds a new instance for each party, so one
 * function serves exactly one party.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.Sponsor;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class MessagingEnabledForPartySponsorFunc implements Func1 {
    /**
     * This field is set once, so the same party goes with every Sponsor the stream emits.
     */
    private final MessagingParty party;

    private MessagingEnabledForPartySponsorFunc(MessagingParty party) {
        this.party = party;
    }

    private static Func1 get$Lambda(MessagingParty party) {
        return new MessagingEnabledForPartySponsorFunc(party);
    }

    public static Func1 lambdaFactory$(MessagingParty party) {
        return new MessagingEnabledForPartySponsorFunc(party);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object value) {
        // The party is passed first and the emitted value, cast to Sponsor, second.
        return Core.messagingEnabledForPartyStream(this.party, (Sponsor)value);
    }
}
