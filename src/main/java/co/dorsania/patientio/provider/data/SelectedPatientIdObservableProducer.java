/*
 * Gives ObservableRouter a producer that returns Core.getSelectedPatientIdStream each time it is
 * asked, held as one shared stateless instance.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.androidrxtools.ObservableRouter;

import java.lang.invoke.LambdaForm$Hidden;

import rx.Observable;

final class SelectedPatientIdObservableProducer implements ObservableRouter.IObservableProducer {
    private static final SelectedPatientIdObservableProducer instance = new SelectedPatientIdObservableProducer();

    private SelectedPatientIdObservableProducer() {
    }

    public static ObservableRouter.IObservableProducer lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Observable produce() {
        // Nothing is cached here, so each produce call returns whatever stream Core gives at that
        // moment.
        return Core.getSelectedPatientIdStream();
    }
}
