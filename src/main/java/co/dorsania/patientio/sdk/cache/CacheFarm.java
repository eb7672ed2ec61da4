package co.dorsania.patientio.sdk.cache;

import android.content.Context;

import co.dorsania.patientio.sdk.server.PatientIOServiceFactory;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hands out one CacheSilo per name, each in its own subdirectory of the active version directory
 * "v<appVersionNumber>" under the root.
 */
public class CacheFarm {

    private Context mApplicationContext;

    private HashMap<String, CacheSilo> mSilos = new HashMap<>();

    private File mRootCacheDirectory;
    private File mActiveVersionDirectory;

    private int mAppVersionNumber;

    /**
     * Construct a new CacheFarm that will clean-up older versions when instantiated
     *
     * @param context                Supply the context used to find the cache directory. Its
     *                               application context will be stored inside this object.
     * @param appVersionNumber       you need supply the version number for your app. On the first run
     *                               of a new version all old version files found in this cache will be
     *                               deleted. This means a cache will be wiped out when you have to do
     *                               a new version release, but it will be kept local between every
     *                               version (though the cache implementation itself could wipe older
     *                               files for the currently running version if it so decides).
     * @param zCacheFarmRootDirectory the root directory holding the per-version cache directories
     */
    public CacheFarm(Context context, File zCacheFarmRootDirectory, int appVersionNumber) {
        // The context should be an application context to safely keep around for "longer" usage

        mApplicationContext = context.getApplicationContext();
        mRootCacheDirectory = zCacheFarmRootDirectory;
        mAppVersionNumber = appVersionNumber;

        setUpDirectories();
    }

    //
    // Private Helpers
    //

    private void setUpDirectories() {
        // This function cleans-up older directories, whether they be empty or not

        // First we get our directory for the current version
        mActiveVersionDirectory = new File(mRootCacheDirectory, "v" + mAppVersionNumber);
        // mkdirs also creates the root if missing, so listFiles below sees an existing directory.
        mActiveVersionDirectory.mkdirs();

        // Now we delete all other folders that are directories and that do not match
        // the version directory. (But we do not delete our root cache directory).
        for (File f : mRootCacheDirectory.listFiles()) {
            // A failure deleting one old version directory is swallowed so the remaining
            // directories are still processed.
            try {
                // Only directories are removed; plain files in the root survive. The active
                // version directory is kept, e.g. version 12 keeps "v12" and removes "v11".
                if (f.isDirectory() &&
                        !mActiveVersionDirectory.equals(f) &&
                        !f.equals(mActiveVersionDirectory.getParentFile())
                        ) {
                    delete(f);
                }
            } catch (Exception e) {
                // Please don't do anything in this block, the exception is caught just
                // so that we can see it during debugging
            }
        }

        // The trash_* directories live inside the active version directory and are left alone here
    }

    /**
     * Deletes depth first, since File.delete only removes empty directories; null and missing
     * paths are ignored.
     */
    private void delete(File fileOrDirectory) throws IOException {
        if (fileOrDirectory == null) {
            return;
        }

        if (!fileOrDirectory.exists()) {
            return;
        }

        if (fileOrDirectory.isDirectory()) {
            for (File file : fileOrDirectory.listFiles()) {
                // Skip the directory itself and its parent
                if (fileOrDirectory.equals(file)
                        || file.equals(fileOrDirectory.getParentFile())) {
                    continue;
                }

                delete(file);
            }

            // Children are removed first; a child that could not be deleted leaves this directory
            // in place.
            fileOrDirectory.delete();
        } else {
            fileOrDirectory.delete();
        }
    }

    //
    // Public API
    //

    public CacheSilo get(String name, Class<?> type) {
        // Note: Pass in the `type` instead of CacheSilo so you can instantiate your own class
        // properly. Passing in a CacheSilo implementation would be overly complex for trivial reasons
        // but this pattern is consistent with the Gson helpers.

        // We use Gson since it's easy to use and since we are caching JSON objects.
        if (!mSilos.containsKey(name)) {
            // The silo is created once per name; later calls with a different type still return
            // the first silo.
            mSilos.put(name, new CacheSilo(mApplicationContext, getDirForKey(name), PatientIOServiceFactory.getGsonWithAllTypeAdapters(), type));
        }

        return mSilos.get(name);
    }

    /**
     * Renaming first means a new silo for the same name starts in an empty directory even if the
     * recursive delete is slow.
     */
    public void remove(String name) {
        // Note: a CacheSilo already handed out for the key keeps its reference after removal

        // Removal is performed by quickly renaming to a trash directory and then deleting it

        mSilos.remove(name);
        try {
            File trash = getTrashDirForKey(name);
            // A leftover trash directory from an earlier failed removal can make this move fail,
            // leaving the key's files in place.
            Files.move(getDirForKey(name), trash);
            delete(trash);
        } catch (Exception e) {
            // Do nothing in case the Files.move failed on the directory. This can occur for example
            // if you remove the same key more than once before restarting the app
        }
    }

    /**
     * Key invalidation is based on the version number supplied in the constructor. You can also
     * remove all files in all repositories entirely yourself by using this method.
     */
    public void removeAll() {
        // Copy the keys, since remove() modifies the map while we iterate
        ArrayList<String> keys = new ArrayList<String>(mSilos.keySet());
        // Only names requested through get() since construction are removed; directories from
        // earlier runs of this version are not.
        for (String key : keys) {
            remove(key);
        }
    }

    private File getDirForKey(String name) {
        return new File(mActiveVersionDirectory, name);
    }

    private File getTrashDirForKey(String name) {
        // For speedy deleting we swap the directory to a temporary directory of the same name
        // with this prefix
        return new File(mActiveVersionDirectory, "trash_" + name);
    }
}
