/*
 * Casts its single input to a Triplet and returns whatever a static handler routine produces for
 * it; the factory shares one stateless instance.
 */
package co.dorsania.patientio.notifications;

import org.javatuples.Triplet;

import rx.functions.Func1;

// Maps a Triplet through the handler's onReceive logic
final class TripletFunc implements Func1 {
	private static final TripletFunc instance = new TripletFunc();

	private TripletFunc() {}

	public static Func1 lambdaFactory$() {
		return instance;
	}

	@Override
	public Object call(Object o) {
		return NotificationManager.NotificationHandler._lambda$onReceive$3((Triplet) o);
	}
}
