/*
 * Adapts Core.combineLists to an RxJava Func1: each emitted list is paired with a list captured at
 * construction, and whatever Core builds from the two is returned.
 */
package co.dorsania.patientio.provider.data;

import java.util.List;

import rx.functions.Func1;

final class CombineListsFunc implements Func1 {
    private final List list;

    private CombineListsFunc(List list) {
        this.list = list;
    }

    private static Func1 get$Lambda(List list) {
        return new CombineListsFunc(list);
    }

    public static Func1 lambdaFactory$(List list) {
        return new CombineListsFunc(list);
    }

    @Override
    public Object call(Object value) {
        // The captured list is passed first and the emitted value second, and a non-List value
        // fails the cast with ClassCastException.
        return Core.combineLists(this.list, (List)value);
    }
}
