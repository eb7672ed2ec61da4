/*
 * Routes each Throwable passed to this RxJava action into a static handler routine; since nothing
 * is captured, one shared instance serves every caller.
 */
package co.dorsania.patientio.notifications;

import rx.functions.Action1;

// Forwards errors raised during onReceive to the handler
final class OnReceiveErrorAction implements Action1 {
	private static final OnReceiveErrorAction instance = new OnReceiveErrorAction();

	private OnReceiveErrorAction() {}

	public static Action1 lambdaFactory$() {
		return instance;
	}

	@Override
	public void call(Object o) {
		NotificationManager.NotificationHandler._lambda$onReceive$7((Throwable) o);
	}
}
