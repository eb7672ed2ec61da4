/*
 * Adapts a handler instance routine into an RxJava function. Each User passed in is mapped,
 * together with the captured Context and two strings, to whatever that routine returns.
 */
package co.dorsania.patientio.notifications;

import android.content.Context;

import co.dorsania.patientio.sdk.model.User;

import rx.functions.Func1;

// Maps a User to the handler's task notifications for the captured context and strings
final class UserTaskNotificationsFunc implements Func1 {
	private final NotificationManager.NotificationHandler handler;
	private final Context context;
	/**
	 * The two strings are forwarded in this order as the routine's second and third arguments, so
	 * swapping them at construction swaps them in the call.
	 */
	private final String firstValue;
	private final String secondValue;

	private UserTaskNotificationsFunc(NotificationManager.NotificationHandler handler, Context context,
			String firstValue, String secondValue) {
		this.handler = handler;
		this.context = context;
		this.firstValue = firstValue;
		this.secondValue = secondValue;
	}

	private static Func1 get$Lambda(NotificationManager.NotificationHandler handler, Context context,
			String firstValue, String secondValue) {
		return new UserTaskNotificationsFunc(handler, context, firstValue, secondValue);
	}

	/**
	 * Returns a fresh function on every call, because each one holds its own handler, context and
	 * strings.
	 */
	public static Func1 lambdaFactory$(NotificationManager.NotificationHandler handler, Context context,
			String firstValue, String secondValue) {
		return new UserTaskNotificationsFunc(handler, context, firstValue, secondValue);
	}

	@Override
	public Object call(Object o) {
		return handler._lambda$getTaskNotifications$11(context, firstValue, secondValue, (User) o);
	}
}
