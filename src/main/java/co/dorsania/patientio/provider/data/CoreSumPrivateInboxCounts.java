/*
 * A Func2 that combines two Integer private-inbox counts through the static
 * Core.sumPrivateInboxCounts; a null argument passes through the cast and reaches that method.
 */
package co.dorsania.patientio.provider.data;

import rx.functions.Func2;

final class CoreSumPrivateInboxCounts implements Func2 {

    private CoreSumPrivateInboxCounts() {
    }

    public static Func2 newInstance() {
        return instance;
    }

    @Override
    public Object call(Object o, Object o2) {
        return Core.sumPrivateInboxCounts((Integer) o, (Integer) o2);
    }

    private static final CoreSumPrivateInboxCounts instance = new CoreSumPrivateInboxCounts();
}
