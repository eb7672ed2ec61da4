package co.dorsania.patientio.notifications;

import android.os.Bundle;

import rx.functions.Func1;

// Maps a received Bundle through the handler's onReceive logic
final class BundleFunc implements Func1 {
	/**
	 * Stateless singleton; lambdaFactory$ never allocates.
	 */
	private static final BundleFunc instance = new BundleFunc();

	private BundleFunc() {}

	public static Func1 lambdaFactory$() {
		return instance;
	}

	@Override
	public Object call(Object o) {
		// A non-Bundle emission fails here with ClassCastException.
		return NotificationManager.NotificationHandler._lambda$onReceive$2((Bundle) o);
	}
}
