/*
 * Stores one boolean preference with apply(), which returns before the write reaches disk.
 */
package storage;

import android.content.SharedPreferences;

public class PrefsBoolHelper {

    public static void put(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
