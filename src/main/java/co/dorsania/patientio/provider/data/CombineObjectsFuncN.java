/*
 * Wraps Core.combineObjects as an RxJava FuncN, which receives all source values as one array, and
 * shares a single stateless instance.
 */
package co.dorsania.patientio.provider.data;

import rx.functions.FuncN;

final class CombineObjectsFuncN implements FuncN {
    private static final CombineObjectsFuncN instance = new CombineObjectsFuncN();

    private CombineObjectsFuncN() {
    }

    public static FuncN lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object[] values) {
        return Core.combineObjects(values);
    }
}
