/*
 * Builds an ObservableRouter producer bound to one Core and one patient id, and each produce call
 * asks that Core for the user stream of that id. Both values are captured at construction, so the
 * id a producer serves never changes.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.androidrxtools.ObservableRouter;

import java.lang.invoke.LambdaForm$Hidden;

import rx.Observable;

final class UserByIdObservableProducer implements ObservableRouter.IObservableProducer {
    private final Core core;
    private final String patientId;

    private UserByIdObservableProducer(Core core, String patientId) {
        this.core = core;
        this.patientId = patientId;
    }

    private static ObservableRouter.IObservableProducer get$Lambda(Core core, String patientId) {
        return new UserByIdObservableProducer(core, patientId);
    }

    public static ObservableRouter.IObservableProducer lambdaFactory$(Core core, String patientId) {
        return new UserByIdObservableProducer(core, patientId);
    }

    @Override
    @LambdaForm$Hidden
    public Observable produce() {
        // Nothing is cached, so every produce call goes back to Core for the stream.
        return this.core.getUserStream(this.patientId);
    }
}
