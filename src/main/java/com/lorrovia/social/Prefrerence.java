/*
 * Gives every screen one preferences store, through getPreferences, plus network and toast
 * helpers. String writes here use apply, while Utilitydvk commits its job values to the same file;
 * both are read back through getPreferences.
 */
package com.lorrovia.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lorrovia.social.Utils.Constants;

/**
 * Preference and toast helpers of the screens. Every value lives in the one preferences file
 * Constants.MyPREFERENCES.
 */
public class Prefrerence {

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * An unset key reads as "", so callers can compare the result without a null check.
     */
    public static String getStringPreference(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    /**
     * The value comes before the key, the opposite of the SharedPreferences calls, so arguments
     * are easily swapped.
     */
    public static void setStringPreference(Context context, String value, String key) {
        // apply writes to disk asynchronously; the in-memory value is readable at once.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean isNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
