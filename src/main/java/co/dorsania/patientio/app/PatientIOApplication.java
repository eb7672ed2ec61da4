/*
 * Starts process-wide services once per launch, in an order where each step relies on the ones
 * before it. Crash reporting and analytics come first, then time zones, temp-file cleanup,
 * encrypted files, the data provider, and Core with its locker, settings and notification manager.
 * Server endpoint and distributor are validated before the session starts, data is migrated, and
 * branding is loaded. The inbox and login managers follow, and the launch count and date are
 * recorded last.
 */
package co.dorsania.patientio.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import co.dorsania.patientio.branding.BrandingManager;
import co.dorsania.patientio.io.CryptoFileManager;
import co.dorsania.patientio.io.IOUtils;
import co.dorsania.patientio.provider.DataProvider;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.AndroidUtils;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.LocalDateTime;

import timber.log.Timber;

public class PatientIOApplication extends MultiDexApplication {

    public static final String INTENT_EXTRA_LOGOUT_WAS_UNEXPECTED = "INTENT_EXTRA_LOGOUT_WAS_UNEXPECTED";

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // When the manifest has no meta-data, ai.metaData is null and getString throws the
        // NullPointerException caught below, so analytics is skipped but startup continues.
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            new FlurryAgent.Builder().withLogEnabled(false).build(this, bundle.getString("com.flurry.ApiKey"));

        } catch (PackageManager.NameNotFoundException e) {
            Timber.e("Failed to load meta-data, NameNotFound: %s", e.getMessage());
        } catch (NullPointerException e) {
            Timber.e("Failed to load meta-data, NullPointer: %s", e.getMessage());
        }

        JodaTimeAndroid.init(this);
        IOUtils.deleteTemporaryFiles(this);
        CryptoFileManager.getInstance().init(this);
        DataProvider.getInstance().init(this);
        Core.init(this);
        Core.data().initLocker(this);
        Core.data().initSettings(this);
        Core.data().initNotificationManager(this);
        // Endpoint and distributor are checked and reset before initSession, so the session is
        // created with valid server settings.
        if (!ServerUtils.endpointIsValid(PatientIOApplication.this)) {
            ServerUtils.resetEndpointUrl(PatientIOApplication.this);
        }
        if (!ServerUtils.distributorIsValid(PatientIOApplication.this)) {
            ServerUtils.resetDistributor(PatientIOApplication.this);
        }
        Core.data().initSession(this);

        DataProvider.migrateData(this);

        // BrandingManager.init reads the last seen branding from Core.settings(), so it must come
        // after Core.init and initSettings.
        BrandingManager.init(this);

        forceShowOverflowMenu();
        if (!Core.settings().getLastSeenVersion().isPresent() ||
                Core.settings().getLastSeenVersion().get() != AndroidUtils.getVersionCode(this)) {
            Core.settings().setLastSeenVersion(AndroidUtils.getVersionCode(this));
        }
        Core.data().initInboxManager(this);
        Core.data().initLoginManager(this);

        // From here on every Timber call also goes to Crashlytics: non-empty messages as log lines
        // and throwables as logged exceptions. Earlier logs, such as the meta-data errors above,
        // are not forwarded by this tree.
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                if (!TextUtils.isEmpty(message)) {
                    Crashlytics.getInstance().core.log(message);
                }
                if (t != null) {
                    Crashlytics.getInstance().core.logException(t);
                }
            }
        });
        Core.settings().incrementLaunchCount();
        Core.settings().setLastLaunchDate(LocalDateTime.now());
        Timber.d("Launch Count:" + String.valueOf(Core.settings().getLaunchCount().get()));
    }
    /**
     * Uses reflection to set ViewConfiguration's private static sHasPermanentMenuKey to false, so
     * action bars show the overflow button even on devices with a hardware menu key. Any failure
     * is printed and ignored, and startup continues.
     */
    private void forceShowOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
