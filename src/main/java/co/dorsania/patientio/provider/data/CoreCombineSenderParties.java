/*
 * Wraps Core.combineSenderParties as an RxJava Func3 that combines a User, a Sponsor and a second
 * User, in that argument order, into one result.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.User;

import rx.functions.Func3;

final class CoreCombineSenderParties implements Func3 {

    private CoreCombineSenderParties() {
    }

    public static Func3 newInstance() {
        return instance;
    }

    @Override
    public Object call(Object o, Object o2, Object o3) {
        // An input of the wrong type throws ClassCastException here.
        return Core.combineSenderParties((User) o, (Sponsor) o2, (User) o3);
    }

    private static final CoreCombineSenderParties instance = new CoreCombineSenderParties();
}
