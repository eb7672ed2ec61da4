/*
 * Binds an organization id to core.fetchCareCenterContentItems and exposes it as an
 * ObservableRouter producer; the router calls produce to obtain the Observable. Each newInstance
 * call creates a new producer, so each one keeps its own id.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.androidrxtools.ObservableRouter;

import rx.Observable;

final class CoreFetchCareCenterContentItems implements ObservableRouter.IObservableProducer {

    private final Core core;
    private final String organizationId;

    private CoreFetchCareCenterContentItems(Core core, String organizationId) {
        this.core = core;
        this.organizationId = organizationId;
    }

    private static ObservableRouter.IObservableProducer create(Core core, String organizationId) {
        return new CoreFetchCareCenterContentItems(core, organizationId);
    }

    public static ObservableRouter.IObservableProducer newInstance(Core core, String organizationId) {
        return new CoreFetchCareCenterContentItems(core, organizationId);
    }

    @Override
    public Observable produce() {
        return core.fetchCareCenterContentItems(organizationId);
    }
}
