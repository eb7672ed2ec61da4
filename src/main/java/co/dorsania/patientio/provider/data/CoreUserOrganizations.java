/*
 * A Func1 that, for each User, calls core.userOrganizations with the sponsor id captured at
 * construction followed by that User.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.patientio.sdk.model.User;

import rx.functions.Func1;

final class CoreUserOrganizations implements Func1 {

    private final Core core;
    private final String sponsorId;

    private CoreUserOrganizations(Core core, String sponsorId) {
        this.core = core;
        this.sponsorId = sponsorId;
    }

    private static Func1 create(Core core, String sponsorId) {
        return new CoreUserOrganizations(core, sponsorId);
    }

    public static Func1 newInstance(Core core, String sponsorId) {
        return new CoreUserOrganizations(core, sponsorId);
    }

    @Override
    public Object call(Object o) {
        // The sponsor id is passed first and the User second, the reverse of the order in which
        // they reach this object.
        return core.userOrganizations(sponsorId, (User) o);
    }
}
