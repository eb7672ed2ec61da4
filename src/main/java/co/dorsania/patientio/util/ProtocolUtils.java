/*
 * String helpers that check, remove or replace the scheme prefix of a URL.
 */
package co.dorsania.patientio.util;

import android.text.TextUtils;

public class ProtocolUtils {

    public static String ensureProtocol(String baseUrl, String protocol) {
        return protocol + ProtocolUtils.stripProtocol(baseUrl);
    }

    public static String stripProtocol(String urlString) {
        // The greedy ".*" removes everything up to the last "://" in the string.
        return urlString.replaceFirst("^.*://", "");
    }

    public static boolean hasProtocol(String baseUrl, String protocol) {
        if (TextUtils.isEmpty(protocol) || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        if (!protocol.endsWith("://")) {
            protocol = protocol + "://";
        }
        return baseUrl.startsWith(protocol);
    }
}
