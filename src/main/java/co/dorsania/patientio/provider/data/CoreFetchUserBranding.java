/*
 * Binds a user id to core.fetchUserBranding and returns that Observable from produce when the
 * ObservableRouter asks for it.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.androidrxtools.ObservableRouter;

import rx.Observable;

final class CoreFetchUserBranding implements ObservableRouter.IObservableProducer {

    private final Core core;
    private final String userId;

    private CoreFetchUserBranding(Core core, String userId) {
        this.core = core;
        this.userId = userId;
    }

    private static ObservableRouter.IObservableProducer create(Core core, String userId) {
        return new CoreFetchUserBranding(core, userId);
    }

    public static ObservableRouter.IObservableProducer newInstance(Core core, String userId) {
        return new CoreFetchUserBranding(core, userId);
    }

    @Override
    public Observable produce() {
        // No result is cached; each produce call gets a fresh Observable from core for the stored
        // id.
        return core.fetchUserBranding(userId);
    }
}
