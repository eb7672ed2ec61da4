/*
 * A Func2 that combines two Integer counts through the static Core.sumInboxCounts, suited to zip
 * or combineLatest of two count streams; one instance is shared.
 */
package co.dorsania.patientio.provider.data;

import rx.functions.Func2;

final class CoreSumInboxCounts implements Func2 {

    private CoreSumInboxCounts() {
    }

    public static Func2 newInstance() {
        return instance;
    }

    @Override
    public Object call(Object o, Object o2) {
        return Core.sumInboxCounts((Integer) o, (Integer) o2);
    }

    private static final CoreSumInboxCounts instance = new CoreSumInboxCounts();
}
