/*
 * Holds one captured wake lock and, when this no-argument RxJava action runs, passes it to a
 * static handler routine separate from the one used by the sibling lock action.
 */
package co.dorsania.patientio.notifications;

import android.os.PowerManager;

import rx.functions.Action0;

// Passes the captured wake lock to the handler's second subscription callback
final class SubscribeWakeLockReleaseAction13 implements Action0 {
	private final PowerManager.WakeLock lock;

	private SubscribeWakeLockReleaseAction13(PowerManager.WakeLock lock) {
		this.lock = lock;
	}

	private static Action0 get$Lambda(PowerManager.WakeLock lock) {
		return new SubscribeWakeLockReleaseAction13(lock);
	}

	/**
	 * A fresh instance per call keeps each lock in its own action instead of a shared one.
	 */
	public static Action0 lambdaFactory$(PowerManager.WakeLock lock) {
		return new SubscribeWakeLockReleaseAction13(lock);
	}

	@Override
	public void call() {
		NotificationManager.NotificationHandler._lambda$subscribeToNotificationObservable$13(lock);
	}
}
