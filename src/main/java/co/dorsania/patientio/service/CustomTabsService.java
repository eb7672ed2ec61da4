/*
 * Keeps one shared connection to the Chrome Custom Tabs service and uses it to warm up the
 * browser, hint at URLs likely to be opened, and launch them in a tab colored from the last seen
 * branding. Binding starts in the constructor and finishes asynchronously. Until the connection
 * callback stores the client, prefetchContent does nothing. unbindCustomTabsService ends the
 * binding and clears the client and session.
 */
package co.dorsania.patientio.service;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.view.View;

import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Branding;

public class CustomTabsService {
    private static final String CHROME_PACKAGE_NAME = "com.android.chrome";

    private Context mContext;
    private CustomTabsServiceConnection mConnection;
    private CustomTabsSession mCustomTabsSession;
    private CustomTabsClient mClient;

    private static CustomTabsService sInstance;

    /**
     * Created lazily on the first call; later calls ignore their context argument and return the
     * first instance, which keeps the first context.
     */
    public static CustomTabsService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CustomTabsService(context);
        }

        return sInstance;
    }

    private CustomTabsService(Context context) {
        mContext = context;
        mConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                // Keeps the client and opens a session without a callback; a disconnect clears
                // only the client and leaves the last session in place.
                mClient = client;
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
            }
        };

        CustomTabsClient.bindCustomTabsService(context, CHROME_PACKAGE_NAME, mConnection);
    }

    public void prefetchContent(View view, Uri URI) {
        if (mClient != null) {
            // Warming up and then calling mayLaunchUrl on a fresh session lets the browser start
            // loading URI before launchCustomTab builds its intent with that session.
            mClient.warmup(0L);
            mCustomTabsSession = getSession();
            mCustomTabsSession.mayLaunchUrl(URI, null, null);
        }
    }

    public void launchCustomTab(Uri URI) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(mCustomTabsSession);
        // The toolbar color comes from the PRIMARY color of the last seen branding stored in
        // settings.
        int color = ((Branding)Core.settings().getLastSeenBranding().get()).getColor("PRIMARY");
        builder.setToolbarColor(color).setShowTitle(true);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(mContext, URI);
    }

    private CustomTabsSession getSession() {
        return mClient.newSession(new CustomTabsCallback() {});
    }



    public void unbindCustomTabsService() {
        if (mConnection == null) return;
        mContext.unbindService(mConnection);
        mClient = null;
        mCustomTabsSession = null;
    }
}
