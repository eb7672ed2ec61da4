/*
 * Builds an RxJava action that captures a flag and a Context when created and passes both,
 * together with each emitted Pair, to a static handler routine.
 */
package co.dorsania.patientio.notifications;

import android.content.Context;

import org.javatuples.Pair;

import rx.functions.Action1;

// Hands each emitted Pair to the handler together with the captured flag and context
final class PairNotificationAction implements Action1 {
	private final boolean flag;
	private final Context context;

	private PairNotificationAction(boolean flag, Context context) {
		this.flag = flag;
		this.context = context;
	}

	private static Action1 get$Lambda(boolean flag, Context context) {
		return new PairNotificationAction(flag, context);
	}

	/**
	 * A new action is made on each call, unlike the stateless adapters, because each one holds its
	 * own captured values.
	 */
	public static Action1 lambdaFactory$(boolean flag, Context context) {
		return new PairNotificationAction(flag, context);
	}

	@Override
	public void call(Object o) {
		NotificationManager.NotificationHandler._lambda$subscribeToNotificationObservable$14(flag, context, (Pair) o);
	}
}
