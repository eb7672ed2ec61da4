/*
 * Keeps a captured wake lock and, when this no-argument RxJava action runs, hands the lock to a
 * static handler routine.
 */
package co.dorsania.patientio.notifications;

import android.os.PowerManager;

import rx.functions.Action0;

// Passes the captured wake lock to the handler when onReceive processing finishes
final class WakeLockReleaseAction implements Action0 {
	private final PowerManager.WakeLock lock;

	private WakeLockReleaseAction(PowerManager.WakeLock lock) {
		this.lock = lock;
	}

	private static Action0 get$Lambda(PowerManager.WakeLock lock) {
		return new WakeLockReleaseAction(lock);
	}

	/**
	 * Makes a new action on each call, so each lock is held by its own instance.
	 */
	public static Action0 lambdaFactory$(PowerManager.WakeLock lock) {
		return new WakeLockReleaseAction(lock);
	}

	@Override
	public void call() {
		NotificationManager.NotificationHandler._lambda$onReceive$5(lock);
	}
}
