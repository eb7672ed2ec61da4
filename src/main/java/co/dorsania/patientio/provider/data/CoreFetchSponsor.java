/*
 * Defers core.fetchSponsor for a given sponsor id until the ObservableRouter invokes produce; each
 * instance is immutable and bound to one sponsor.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.androidrxtools.ObservableRouter;

import rx.Observable;

final class CoreFetchSponsor implements ObservableRouter.IObservableProducer {

    private final Core core;
    private final String sponsorId;

    private CoreFetchSponsor(Core core, String sponsorId) {
        this.core = core;
        this.sponsorId = sponsorId;
    }

    private static ObservableRouter.IObservableProducer create(Core core, String sponsorId) {
        return new CoreFetchSponsor(core, sponsorId);
    }

    public static ObservableRouter.IObservableProducer newInstance(Core core, String sponsorId) {
        return new CoreFetchSponsor(core, sponsorId);
    }

    @Override
    public Observable produce() {
        // Each produce call requests a new Observable from core; nothing is kept between calls.
        return core.fetchSponsor(sponsorId);
    }
}
