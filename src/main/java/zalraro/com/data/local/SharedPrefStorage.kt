/*
 * Wraps one private preferences file, which every instance shares. apply() updates the in-memory
 * values at once, so a read right after a store sees the new value even though the write to disk
 * happens later.
 */
package zalraro.com.data.local

import android.content.Context
import android.content.SharedPreferences

class SharedPrefStorage(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun storeBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return prefs.getBoolean(key, defaultValue)
    }

    fun storeString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun getString(key: String): String? {
        return prefs.getString(key, null)
    }
}
