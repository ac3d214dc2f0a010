package com.jallavia.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's preferences: one file, "AppPref", read with a default and written by value type.
 */
object PrefsHelper {

    fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences("AppPref", Context.MODE_PRIVATE)

    /** The stored value, or the default when the key is absent. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(prefs: SharedPreferences, key: String, default: T): T? =
        if (prefs.contains(key)) prefs.all[key] as T? else default

    /** Stores by the value's type; a null removes the key. */
    fun putValue(prefs: SharedPreferences, key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun clearAll(prefs: SharedPreferences) {
        prefs.edit().clear().apply()
    }
}
