/*
 * Wraps a static handler routine as a single-argument RxJava function over login states, returning
 * whatever it yields; the stateless instance is shared by every factory call.
 */
package co.dorsania.patientio.notifications;

import co.dorsania.patientio.provider.data.LoginStateManager;

import rx.functions.Func1;

// Maps a login state through the handler's onReceive logic
final class LoginStateFunc implements Func1 {
	private static final LoginStateFunc instance = new LoginStateFunc();

	private LoginStateFunc() {}

	public static Func1 lambdaFactory$() {
		return instance;
	}

	@Override
	public Object call(Object o) {
		return NotificationManager.NotificationHandler._lambda$onReceive$1((LoginStateManager.LoginState) o);
	}
}
