/*
 * Exposes a SharedPreferences boolean as LiveData through the getBooleanLiveData extension.
 */
package dk.velrotor.my_downloads

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

/**
 * The stored value of key, following its changes while observed.
 */
private class SharedPreferenceBooleanLiveData(
    private val prefs: SharedPreferences,
    private val key: String,
    private val default: Boolean
) : LiveData<Boolean>() {
    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
        if (changedKey == key) {
            value = prefs.getBoolean(key, default)
        }
    }

    override fun onActive() {
        // Read on activation, so observers also see changes made while nothing was observing.
        value = prefs.getBoolean(key, default)
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        // The listener stays attached only while there are active observers.
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }
}

fun SharedPreferences.getBooleanLiveData(key: String, default: Boolean): LiveData<Boolean> =
    SharedPreferenceBooleanLiveData(this, key, default)
