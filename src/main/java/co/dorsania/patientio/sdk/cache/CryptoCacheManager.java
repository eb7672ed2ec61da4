/*
 * Holds one process-wide AES key, derived from a random UUID kept in private SharedPreferences,
 * and wraps cache streams in ciphers that use it. init loads the stored UUID or creates and
 * commits a new one, so the same key survives restarts and earlier cache files stay readable.
 * Until init has set a key, decryptStream and encryptStream return null instead of a wrapping
 * stream.
 */
package co.dorsania.patientio.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.Key;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

public class CryptoCacheManager {
    private static final String PREF_ENCRYPTION_KEY = "PIO_SDK_ENCRYPTION_KEY";
    private static final String STRING_ENCODING = "UTF-8";
    /**
     * Created eagerly when the class loads; every caller shares this instance and its key.
     */
    private static final CryptoCacheManager sManager = new CryptoCacheManager();

    private Context mContext;

    private UUID mEncryptionKey;

    private CryptoCacheManager() {
    }

    public static CryptoCacheManager getInstance() {
        return sManager;
    }

    /**
     * Should run before any cache read or write, since both streams depend on the key loaded or
     * created here.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();

        if (mContext != null) {
            SharedPreferences preferences = mContext.getSharedPreferences(PREF_ENCRYPTION_KEY, Context.MODE_PRIVATE);
            // This edit is never committed, so the stored key is kept
            preferences.edit().putString(PREF_ENCRYPTION_KEY, null);
            String uuid = preferences.getString(PREF_ENCRYPTION_KEY, null);

            if (uuid != null) {
                //We already have a token, reuse it
                mEncryptionKey = UUID.fromString(uuid);
            }

            // Reached only when no UUID was stored, such as on first run or after the preference
            // is cleared; the new UUID is committed synchronously so later calls and restarts read
            // the same value.
            if (mEncryptionKey == null) {
                //We need a token, create one
                mEncryptionKey = UUID.randomUUID();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(PREF_ENCRYPTION_KEY, mEncryptionKey.toString());
                editor.commit();
            }
        }
    }

    public InputStream decryptStream(InputStream in) {
        CipherInputStream cis = null;

        if (mEncryptionKey != null) {
            try {
                Cipher cipher = getCipher(false);

                if (cipher != null) {
                    cis = new CipherInputStream(in, cipher);
                }
            } catch (Exception ex) {
                Timber.e(ex, "Exception in decryptStream");
            }
        }

        return cis;
    }

    public OutputStream encryptStream(OutputStream in) {
        CipherOutputStream cos = null;

        if (mEncryptionKey != null) {
            try {
                Cipher cipher = getCipher(true);

                if (cipher != null) {
                    cos = new CipherOutputStream(in, cipher);
                }
            } catch (Exception ex) {
                Timber.e(ex, "Exception in encryptStream");
            }
        }

        return cos;
    }

    /**
     * A fresh Cipher is built for each stream because a Cipher holds per-stream state and must not
     * be shared between concurrent reads and writes.
     */
    private Cipher getCipher(boolean encrypt) {
        try {
            if (mEncryptionKey != null) {
                Key secret = new SecretKeySpec(getEncryptionKeyBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES");

                if (encrypt) {
                    cipher.init(Cipher.ENCRYPT_MODE, secret);
                } else {
                    cipher.init(Cipher.DECRYPT_MODE, secret);
                }
                return cipher;
            }
        } catch (Exception ex) {
            Timber.e(ex, "Exception getting our cipher");
        }
        return null;
    }

    /**
     * Packs the UUID's two 64-bit halves, most significant first, into 16 bytes, which
     * SecretKeySpec takes as a 128-bit AES key.
     */
    private byte[] getEncryptionKeyBytes() {
        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[16]);
        byteBuffer.putLong(mEncryptionKey.getMostSignificantBits());
        byteBuffer.putLong(mEncryptionKey.getLeastSignificantBits());
        return byteBuffer.array();
    }
}
