package equalizer.volumebooster.bassbooster.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings, kept in its SharedPreferences under the keys that the callers pass.
 */
class PreferenceUtil private constructor(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaultValue: Boolean) = preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getInt(key: String, defaultValue: Int) = preferences.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun getFloat(key: String, defaultValue: Float) = preferences.getFloat(key, defaultValue)

    fun putFloat(key: String, value: Float) = preferences.edit().putFloat(key, value).apply()

    companion object {
        const val PREFERENCES_NAME = "equalizer_settings"

        /** Android keeps one SharedPreferences per name, so every instance reads the same values. */
        fun getInstance(context: Context) = PreferenceUtil(context.applicationContext)
    }
}
