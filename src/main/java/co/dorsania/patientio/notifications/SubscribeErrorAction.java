/*
 * Sends each Throwable reaching this RxJava action to a static handler routine for subscription
 * errors; the factory always returns the same stateless instance.
 */
package co.dorsania.patientio.notifications;

import rx.functions.Action1;

// Forwards errors from the notification observable to the handler
final class SubscribeErrorAction implements Action1 {
	private static final SubscribeErrorAction instance = new SubscribeErrorAction();

	private SubscribeErrorAction() {}

	public static Action1 lambdaFactory$() {
		return instance;
	}

	@Override
	public void call(Object o) {
		NotificationManager.NotificationHandler._lambda$subscribeToNotificationObservable$15((Throwable) o);
	}
}
