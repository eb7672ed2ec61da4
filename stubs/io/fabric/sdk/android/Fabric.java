// Stand-in for the Fabric kit host, which no registry serves: it keeps the kits it is handed.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {

    private static final Map<Class<?>, Kit> sKits = new HashMap<>();

    /**
     * The kits are only stored; Fabric also initializes them.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            sKits.put(kit.getClass(), kit);
        }
        return new Fabric();
    }

    /** The kit of that class that was handed to with(), or null before that. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        return type.cast(sKits.get(type));
    }
}
