/*
 * Stores one int preference with apply(), which returns without waiting for the disk write.
 */
package app.ui;

import android.content.SharedPreferences;

public class PrefsIntHelper {

    public static void put(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
