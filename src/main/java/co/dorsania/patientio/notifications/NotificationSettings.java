package co.dorsania.patientio.notifications;

import android.content.Context;

import co.dorsania.patientio.R;
import co.dorsania.patientio.server.ServerUtils;

/**
 * Notification configuration read from the app's resources
 */
public class NotificationSettings {

	/**
	 * Retrieves the GCM sender id from string resources
	 * @param c - A context resource
	 * @return The GCM sender id
	 */
	public static String getSenderId(Context c) {
		// Reads a fixed resource; the value does not depend on the current endpoint.
		return c.getString(R.string.gcmSenderId);
	}

	/**
	 * Brings the global enablePushNotifications boolean resource into
	 * easy access for the notification framework
	 * @param c - A context resource
	 * @return Boolean indicating enablement of notifications
	 */
	public static boolean getNotificationsEnabled(Context c) {
		// A compile-time resource, so it cannot be toggled at runtime through this method.
		return c.getResources().getBoolean(R.bool.enablePushNotifications);
	}

	/**
	 * Retrieves the PushHub Name from string resources
	 * @param c - A context resource
	 * @return The name of the server's designated PushHub
	 */
	public static String getHubName(Context c) {
		// The production check is repeated on each call, so switching endpoints at runtime changes
		// the hub name returned.
		return (ServerUtils.currentEndpointUrlIsProduction(c))
			? c.getString(R.string.pushHubPathProd)
			: c.getString(R.string.pushHubPathDev);
	}

	/**
	 * Retrieves the PushHub connection string for the current endpoint from string resources
	 * @param c - A context resource
	 * @return The connection string for the PushHub
	 */
	public static String getHubListenConnectionString(Context c) {
		// Uses the same production test as getHubName, keeping hub name and connection string on
		// the same environment as long as the endpoint does not change between the two calls.
		return (ServerUtils.currentEndpointUrlIsProduction(c))
			? c.getString(R.string.pushConnectionStringProd)
			: c.getString(R.string.pushConnectionStringDev);
	}
}
