/*
 * Supplies an ObservableRouter producer that yields an Observable with no items, kept as one
 * shared stateless instance.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.androidrxtools.ObservableRouter;

import rx.Observable;

final class EmptyObservableProducer implements ObservableRouter.IObservableProducer {
    private static final EmptyObservableProducer instance = new EmptyObservableProducer();

    private EmptyObservableProducer() {
    }

    public static ObservableRouter.IObservableProducer lambdaFactory$() {
        return instance;
    }

    @Override
    public Observable produce() {
        // A new empty Observable is returned on each call, and subscribers receive only
        // onCompleted.
        return Observable.empty();
    }
}
