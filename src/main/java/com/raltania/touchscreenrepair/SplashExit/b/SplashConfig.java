package com.raltania.touchscreenrepair.SplashExit.b;

import android.content.Context;

/**
 * Static fields shared by the whole process; the tests overwrite baseUrl to point at their own
 * server.
 */
public class SplashConfig {
    /**
     * Where the splash and exit lists are fetched from; it points at the stand-in server in stubs/
     * on this machine.
     */
    public static String baseUrl = "http://localhost:8080/";
    public static String urlSuffix = ".json";
    public static String privacyLink;
    public static String acLink;

    public static void save(Context context, String key, String value) {
        // The tests read the "splash_pref" file by this name. apply() writes in the background.
        context.getSharedPreferences("splash_pref", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
