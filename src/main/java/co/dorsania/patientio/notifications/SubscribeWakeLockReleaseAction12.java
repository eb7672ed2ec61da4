/*
 * Keeps one captured wake lock and, when this no-argument RxJava action runs, hands that lock to a
 * static handler routine.
 */
package co.dorsania.patientio.notifications;

import android.os.PowerManager;

import rx.functions.Action0;

// Passes the captured wake lock to the handler when the notification observable completes
final class SubscribeWakeLockReleaseAction12 implements Action0 {
	private final PowerManager.WakeLock lock;

	private SubscribeWakeLockReleaseAction12(PowerManager.WakeLock lock) {
		this.lock = lock;
	}

	private static Action0 get$Lambda(PowerManager.WakeLock lock) {
		return new SubscribeWakeLockReleaseAction12(lock);
	}

	/**
	 * Each call builds a fresh action, so every wake lock stays in its own instance rather than in
	 * shared state.
	 */
	public static Action0 lambdaFactory$(PowerManager.WakeLock lock) {
		return new SubscribeWakeLockReleaseAction12(lock);
	}

	@Override
	public void call() {
		NotificationManager.NotificationHandler._lambda$subscribeToNotificationObservable$12(lock);
	}
}
