/*
 * Handles each emitted User by passing it to Core.handleUser together with a patient id captured
 * at construction. As an Action1 it has the shape of an onNext callback.
 */
package co.dorsania.patientio.provider.data;

import co.dorsania.patientio.sdk.model.User;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class UserLoadAction implements Action1 {
    /**
     * The id is whatever was given to lambdaFactory$ and is not read from the User itself.
     */
    private final String patientId;

    private UserLoadAction(String patientId) {
        this.patientId = patientId;
    }

    private static Action1 get$Lambda(String patientId) {
        return new UserLoadAction(patientId);
    }

    public static Action1 lambdaFactory$(String patientId) {
        return new UserLoadAction(patientId);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object value) {
        // The id is passed first and the emitted value, cast to User, second.
        Core.handleUser(this.patientId, (User)value);
    }
}
