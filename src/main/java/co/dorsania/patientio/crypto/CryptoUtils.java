/*
 * Decrypts AES-CBC data with PKCS5 padding using a key and IV from the caller; any key, IV or
 * padding failure is thrown to the caller.
 */
package co.dorsania.patientio.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /** AES in CBC mode with PKCS5 padding. */
    public static byte[] decrypt(byte[] iv, byte[] key, byte[] encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(encrypted);
    }
}
