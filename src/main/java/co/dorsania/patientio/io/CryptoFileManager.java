/*
 * Keeps one process-wide key, stored as a UUID string in private shared preferences, and uses it
 * to decrypt files into strings. init must run first: it loads the stored key or, when none is
 * stored, generates and saves a random one. readEncryptedStringFromFile then turns the UUID into
 * key bytes, reads the whole file through IOUtils, decrypts it with CryptoUtils and decodes the
 * plaintext as UTF-8.
 */
package co.dorsania.patientio.io;

import android.content.Context;
import android.content.SharedPreferences;

import co.dorsania.patientio.crypto.CryptoUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.UUID;

import timber.log.Timber;

public class CryptoFileManager {
    /**
     * Created eagerly, so getInstance never returns null, but the key stays unset until init is
     * called.
     */
    private static final CryptoFileManager sManager = new CryptoFileManager();
    private static final String PREF_ENCRYPTION_KEY = "PREF_ENCRYPTION_KEY";
    private static final String STRING_ENCODING = "UTF-8";
    private static final String LOG_TAG = "PatientIO";

    // reference to the context
    private Context mContext;

    // the encryption key for offline binary data
    private UUID mEncryptionKey;

    private CryptoFileManager() {
    }

    public static CryptoFileManager getInstance() {
        return sManager;
    }

    public void init(Context context) {
        // The application context outlives any activity, so the singleton never holds on to a
        // shorter-lived one.
        mContext = context.getApplicationContext();
        if (mContext != null) {
            // Look for an existing encryption key.
            SharedPreferences sharedPrefs = mContext.getSharedPreferences(PREF_ENCRYPTION_KEY,
                    Context.MODE_PRIVATE);
            sharedPrefs.edit().putString(PREF_ENCRYPTION_KEY, null);
            String encKey = sharedPrefs.getString(PREF_ENCRYPTION_KEY, null);
            if (encKey != null) {
                mEncryptionKey = UUID.fromString(encKey);
            }
            // Reached on first run, or when nothing was stored, so later runs reuse the same key.
            if (mEncryptionKey == null) {
                // No existing encryption key... generate it and store a reference.
                mEncryptionKey = UUID.randomUUID();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_ENCRYPTION_KEY, mEncryptionKey.toString());
                // apply writes in the background; the in-memory key is already usable.
                editor.apply();
            }
        }
    }

    public String readEncryptedStringFromFile(File file) {
        // Without init there is no key, so callers get null rather than an exception.
        if (mEncryptionKey == null) {
            return null;
        }

        String ans = null;
        try {
            byte[] encryptionKeyBytes = getEncryptionKeyBytes();
            byte[] ivBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            byte[] encryptedBytes = IOUtils.readBytesFromFile(file);
            byte[] plaintextBytes = CryptoUtils.decrypt(ivBytes, encryptionKeyBytes, encryptedBytes);
            ans = new String(plaintextBytes, STRING_ENCODING);
        } catch (Exception e) {
            Timber.w(e, "Exception in readEncryptedStringFromFile");
        }
        return ans;
    }

    /**
     * ByteBuffer writes big-endian, giving 16 bytes: the high 8 then the low 8 bits of the UUID.
     */
    private byte[] getEncryptionKeyBytes() {
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(mEncryptionKey.getMostSignificantBits());
        bb.putLong(mEncryptionKey.getLeastSignificantBits());
        return bb.array();
    }
}
