/*
 * Joins a Schedule and a User into a javatuples Pair, Schedule first and User second, as a
 * two-argument RxJava function; one stateless instance is shared.
 */
package co.dorsania.patientio.notifications;

import co.dorsania.patientio.sdk.model.Schedule;
import co.dorsania.patientio.sdk.model.User;

import org.javatuples.Pair;

import rx.functions.Func2;

// Zips a Schedule and a User into a Pair
final class SchedulePairFunc implements Func2 {
	private static final SchedulePairFunc instance = new SchedulePairFunc();

	private SchedulePairFunc() {}

	public static Func2 lambdaFactory$() {
		return instance;
	}

	@Override
	public Object call(Object o, Object o1) {
		return new Pair<>((Schedule) o, (User) o1);
	}
}
