/*
 * Adapts a three-argument RxJava function to a static handler routine by casting its inputs to two
 * Booleans and a Triplet. The action keeps no state, so the factory returns one shared instance,
 * and a wrongly typed argument throws ClassCastException.
 */
package co.dorsania.patientio.notifications;

import org.javatuples.Triplet;

import rx.functions.Func3;

// Combines two Booleans and a Triplet through the handler's onReceive logic
final class BooleanBooleanTripletFunc implements Func3 {
	private static final BooleanBooleanTripletFunc instance = new BooleanBooleanTripletFunc();

	private BooleanBooleanTripletFunc() {}

	public static Func3 lambdaFactory$() {
		return instance;
	}

	@Override
	public Object call(Object o, Object o1, Object o2) {
		return NotificationManager.NotificationHandler._lambda$onReceive$4((Boolean) o, (Boolean) o1, (Triplet) o2);
	}
}
