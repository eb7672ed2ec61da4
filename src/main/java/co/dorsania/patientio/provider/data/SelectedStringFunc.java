/*
 * Maps each emitted String through Core.selectedString using one shared stateless Func1.
 */
package co.dorsania.patientio.provider.data;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class SelectedStringFunc implements Func1 {
    private static final SelectedStringFunc instance = new SelectedStringFunc();

    private SelectedStringFunc() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object value) {
        // A null value passes the cast unchanged, so handling null is up to Core.selectedString.
        return Core.selectedString((String)value);
    }
}
