/*
 * Supplies an ObservableRouter producer whose Observable completes at once without emitting any
 * item; one stateless instance is shared by every caller.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.androidrxtools.ObservableRouter;

import rx.Observable;

final class CoreEmptyProducer implements ObservableRouter.IObservableProducer {

    private CoreEmptyProducer() {
    }

    public static ObservableRouter.IObservableProducer newInstance() {
        return instance;
    }

    @Override
    public Observable produce() {
        return Observable.empty();
    }

    private static final CoreEmptyProducer instance = new CoreEmptyProducer();
}
