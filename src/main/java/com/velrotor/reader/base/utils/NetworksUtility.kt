/*
 * Classifies the active network through the deprecated NetworkInfo API as Wi-Fi, mobile data or
 * unknown.
 */
package com.velrotor.reader.base.utils

import android.content.Context
import android.net.ConnectivityManager
import com.velrotor.reader.base.ContextHolder

object NetworksUtility {
    /** The kind of the connected network, TYPE_INTERNET_UNKNOWN when there is none. */
    @Suppress("DEPRECATION")
    fun getConnectionTypeAvailableTerminal(): TypeInternetConnection {
        val manager = ContextHolder.getInstance().context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetworkInfo
        // No active network, or one not yet connected, counts as unknown.
        if (network == null || !network.isConnected) {
            return TypeInternetConnection.TYPE_INTERNET_UNKNOWN
        }
        // Any other type, such as TYPE_ETHERNET, also maps to unknown.
        return when (network.type) {
            ConnectivityManager.TYPE_WIFI -> TypeInternetConnection.TYPE_WIFI
            ConnectivityManager.TYPE_MOBILE -> TypeInternetConnection.TYPE_MOBILE_DATA
            else -> TypeInternetConnection.TYPE_INTERNET_UNKNOWN
        }
    }
}
