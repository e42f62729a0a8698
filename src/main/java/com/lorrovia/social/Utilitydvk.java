/*
 * Writes the download job's values with commit, where "state" is a string and "percent" an int, so
 * readers must use getString and getInt.
 */
package com.lorrovia.social;

import android.content.Context;

/**
 * Writes the "state" and "percent" of the running job. commit() writes at once, because the crash
 * handler writes here just before the process may end.
 */
public class Utilitydvk {

    public static void addToPref(Context context, String key, String value) {
        Prefrerence.getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * Uses putInt, so "percent" cannot be read with getString.
     */
    public static void addToPref(Context context, String key, int value) {
        Prefrerence.getPreferences(context).edit().putInt(key, value).commit();
    }
}
