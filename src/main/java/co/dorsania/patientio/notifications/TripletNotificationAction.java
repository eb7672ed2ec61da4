/*
 * Builds an RxJava action bound to one handler object plus a Context, a flag and a Bundle. For
 * each emitted Triplet, it calls that handler's instance routine with all four values.
 */
package co.dorsania.patientio.notifications;

import android.content.Context;
import android.os.Bundle;

import org.javatuples.Triplet;

import rx.functions.Action1;

// Hands each emitted Triplet to the handler with the captured context, flag and bundle
final class TripletNotificationAction implements Action1 {
	/**
	 * The call goes through this handler object rather than a static routine, so the action keeps
	 * a live reference to it for as long as it exists.
	 */
	private final NotificationManager.NotificationHandler handler;
	private final Context context;
	private final boolean flag;
	private final Bundle bundle;

	private TripletNotificationAction(NotificationManager.NotificationHandler handler, Context context,
			boolean flag, Bundle bundle) {
		this.handler = handler;
		this.context = context;
		this.flag = flag;
		this.bundle = bundle;
	}

	private static Action1 get$Lambda(NotificationManager.NotificationHandler handler, Context context,
			boolean flag, Bundle bundle) {
		return new TripletNotificationAction(handler, context, flag, bundle);
	}

	/**
	 * Returns a new action on every call, so captured values are never shared between actions.
	 */
	public static Action1 lambdaFactory$(NotificationManager.NotificationHandler handler, Context context,
			boolean flag, Bundle bundle) {
		return new TripletNotificationAction(handler, context, flag, bundle);
	}

	@Override
	public void call(Object o) {
		handler._lambda$onReceive$6(context, flag, bundle, (Triplet) o);
	}
}
