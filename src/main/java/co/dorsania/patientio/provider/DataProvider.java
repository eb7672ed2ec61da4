/*
 * Migrates older on-disk state into the current settings and data stores, then clears old cache
 * files. migrateData first reads the encrypted session file. If it holds a user id and settings
 * already hold a password, it passes the token, user name and password to LoginStateManager. It
 * then reads the encrypted selected-patients map and applies the entry for the logged-in user id
 * from settings. Each legacy file is deleted after it is read, whether or not parsing worked, so
 * each is migrated at most once.
 */
package co.dorsania.patientio.provider;

import android.content.Context;
import android.text.TextUtils;

import co.dorsania.patientio.io.CryptoFileManager;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.provider.data.LoginStateManager;
import co.dorsania.patientio.sdk.json.JSONUtils;
import co.dorsania.patientio.sdk.model.SessionToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

@Deprecated
public class DataProvider {

    /**
     * Eagerly created singleton; the private constructor makes getInstance the only way to reach
     * it, though the class keeps no instance state.
     */
    private static final DataProvider sManager = new DataProvider();

    private static final String USER_DIRECTORY = "user";
    private static final String CARE_CENTER_DIRECTORY = "carecenter";
    private static final String SCHEDULE_DIRECTORY = "schedule";
    private static final String SPONSOR_DIRECTORY = "sponsor";

    private static final String LOG_TAG = "PatientIO";

    private static final String USER_SELECTED_PATIENTS_FILE = "user_selected_patients";
    private static final String SESSION_FILE = "session.dat";

    public static DataProvider getInstance() {
        return sManager;
    }

    /**
     * Does nothing, so calling it has no effect on the migration.
     */
    public void init(Context context) {
    }

    private DataProvider() {
    }

    /**
     * Static, so it runs without the singleton; the session step runs before the selected-patients
     * step, which reads the logged-in user id from settings.
     */
    public static void migrateData(Context context) {
        File file = getFileStreamPath(context, SESSION_FILE);

        if (file != null && file.exists()) {
            String data = CryptoFileManager.getInstance().readEncryptedStringFromFile(file);

            // Null or empty content skips parsing, but the file is still deleted below.
            if (data != null && data.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    SessionToken sessionToken = new SessionToken();
                    sessionToken.fromJSONObject(jsonObject);

                    // login to modern manager
                    if (!TextUtils.isEmpty(sessionToken.getUserId())) {
                        // The login is carried over only when a password is already stored;
                        // otherwise the token is dropped once the file is deleted.
                        if (Core.settings().getPassword().isPresent()) {
                            LoginStateManager.setLoginData(sessionToken, sessionToken.getUserName(), Core.settings()
                                    .getPassword()
                                    .get());
                        }
                    }
                } catch (Exception ex) {
                    // Any parse or migration failure is logged and swallowed so the remaining
                    // steps still run.
                    Timber.w(ex, "Unable to load session data file.");
                }
            }

            // Deleting regardless of outcome makes unreadable files go away too; the delete result
            // is not checked.
            file.delete();
        }

        File selectedPatientsFile = getFileStreamPath(context, USER_SELECTED_PATIENTS_FILE);
        if (selectedPatientsFile != null && selectedPatientsFile.exists()) {
            String data = CryptoFileManager.getInstance().readEncryptedStringFromFile(selectedPatientsFile);

            if (data != null && data.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    // Map of user id to patient id; a null result becomes an empty map so the
                    // lookups below can run unchanged.
                    Map<String, String> selectedPatients = JSONUtils.getMapStrings(jsonObject);
                    if (selectedPatients == null) {
                        selectedPatients = new HashMap<>();
                    }

                    // User has logged in
                    if (Core.settings().getLoggedInUserId().isPresent()) {
                        String userId = Core.settings().getLoggedInUserId().get();
                        if (selectedPatients.containsKey(userId)) {
                            String patientId = selectedPatients.get(userId);

                            if (!TextUtils.isEmpty(patientId)) {
                                // set selected user in modern manager
                                Core.data().setSelectedPatientId(patientId);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Timber.w(ex, "Unable to load selected patients data file.");
                }
            }

            selectedPatientsFile.delete();
        }

        // delete old cache files
        File sponsorsDirectory = getDirectory(context, SPONSOR_DIRECTORY);
        File userDirectory = getDirectory(context, USER_DIRECTORY);
        File careCenterDirectory = getDirectory(context, CARE_CENTER_DIRECTORY);
        File scheduleDirectory = getDirectory(context, SCHEDULE_DIRECTORY);

        File[] fileList = {sponsorsDirectory, userDirectory, careCenterDirectory, scheduleDirectory};
        for (File directory : fileList) {
            if (directory.exists()) {
                // listFiles returns null on an I/O error, which skips that directory.
                File[] files = directory.listFiles();
                if (files != null) {
                    for (File fileToDelete : files) {
                        // Only direct children are removed and the directories themselves stay;
                        // File.delete fails on a non-empty subdirectory, which is then only
                        // logged.
                        if (!fileToDelete.delete()) {
                            Timber.w("Unable to delete " + fileToDelete.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    private static File getFileStreamPath(Context context, String fileName) {
        return context.getFileStreamPath(fileName);
    }

    private static File getDirectory(Context context, String directory) {
        return context.getDir(directory, Context.MODE_PRIVATE);
    }
}
