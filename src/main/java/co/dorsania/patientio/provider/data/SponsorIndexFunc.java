/*
 * Sends an index fixed at construction, together with each emitted Sponsor, to
 * Core.sponsorMatchesIndex and returns its result.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.patientio.sdk.model.Sponsor;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class SponsorIndexFunc implements Func1 {
    /**
     * The int is copied at construction, so the same index is compared against every Sponsor.
     */
    private final int index;

    private SponsorIndexFunc(int index) {
        this.index = index;
    }

    private static Func1 get$Lambda(int index) {
        return new SponsorIndexFunc(index);
    }

    public static Func1 lambdaFactory$(int index) {
        return new SponsorIndexFunc(index);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object value) {
        // The index is passed first and the Sponsor second, and a non-Sponsor value fails the
        // cast.
        return Core.sponsorMatchesIndex(this.index, (Sponsor)value);
    }
}
