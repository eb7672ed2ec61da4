/*
 * Keeps a user id for core.fetchIncomingSharedCareInvitations and hands the resulting Observable
 * to the ObservableRouter on demand through produce.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.androidrxtools.ObservableRouter;

import rx.Observable;

final class CoreFetchIncomingSharedCareInvitations implements ObservableRouter.IObservableProducer {

    private final Core core;
    /**
     * Keyed by a user id rather than a patient id; final and set once by the constructor.
     */
    private final String userId;

    private CoreFetchIncomingSharedCareInvitations(Core core, String userId) {
        this.core = core;
        this.userId = userId;
    }

    private static ObservableRouter.IObservableProducer create(Core core, String userId) {
        return new CoreFetchIncomingSharedCareInvitations(core, userId);
    }

    public static ObservableRouter.IObservableProducer newInstance(Core core, String userId) {
        return new CoreFetchIncomingSharedCareInvitations(core, userId);
    }

    @Override
    public Observable produce() {
        return core.fetchIncomingSharedCareInvitations(userId);
    }
}
