/*
 * Defers core.fetchAppVersion behind the ObservableRouter producer interface, so the request's
 * Observable is built only when the router asks for it.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.androidrxtools.ObservableRouter;

import rx.Observable;

final class CoreFetchAppVersion implements ObservableRouter.IObservableProducer {

    private final Core core;

    private CoreFetchAppVersion(Core core) {
        this.core = core;
    }

    private static ObservableRouter.IObservableProducer create(Core core) {
        return new CoreFetchAppVersion(core);
    }

    public static ObservableRouter.IObservableProducer newInstance(Core core) {
        return new CoreFetchAppVersion(core);
    }

    @Override
    public Observable produce() {
        // Each produce call asks core for a fresh Observable; nothing is cached here.
        return core.fetchAppVersion();
    }
}
