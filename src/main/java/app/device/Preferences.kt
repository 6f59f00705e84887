/*
 * Reads and writes the tracker's strings, flags and numbers by key, fetching the file through
 * AppContext's application context on every call. AppContext.init must have run first, or each
 * call throws IllegalStateException. Every put commits before returning.
 */
package app.device

import android.content.Context
import android.content.SharedPreferences

/**
 * The tracker's own SharedPreferences file. Putting a null String removes the key.
 */
object Preferences {
    private const val FILE_NAME = "kakao_ad_tracker"

    /**
     * The same object, for callers that write Preferences.instance.
     */
    val instance: Preferences
        get() = this

    private val preferences: SharedPreferences
        get() = AppContext.instance.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    /**
     * commit writes to disk on the calling thread, and its success result is dropped.
     */
    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).commit()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).commit()
    }

    fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).commit()
    }
}
