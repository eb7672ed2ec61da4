// Stand-in for the GCM instance id client, which no registry serves: one token per sender id and
// scope, kept for the life of the process.
package com.google.android.gms.iid;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstanceID {

    private static final InstanceID sInstance = new InstanceID();
    private final Map<String, String> mTokens = new HashMap<>();

    public static InstanceID getInstance(Context context) {
        return sInstance;
    }

    /**
     * Unlike GCM, no network call and no IOException.
     */
    public synchronized String getToken(String authorizedEntity, String scope) {
        String key = authorizedEntity + "/" + scope;
        String token = mTokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mTokens.put(key, token);
        }
        return token;
    }
}
