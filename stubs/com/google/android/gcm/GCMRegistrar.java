/* Stand-in for the GCM client library's GCMRegistrar, which no registry serves. No push service is rebuilt:
 * the device is never registered, so getRegistrationId answers "" and register asks nothing of anyone. */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    /**
     * This never throws here, unlike the library, which throws when the device can't use GCM.
     */
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }

    public static void register(Context context, String... senderIds) {
    }
}
