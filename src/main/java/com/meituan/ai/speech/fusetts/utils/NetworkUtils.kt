/*
 * Maps the active connection, as reported by the deprecated NetworkInfo API, onto the SDK's fixed
 * network codes. It checks the transport type first and, for mobile, then the radio subtype.
 */
package com.meituan.ai.speech.fusetts.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

/**
 * The kind of the current connection as the SDK's network code: 100 wifi, 1 ethernet, 2 2G,
 * 3 3G, 5 4G, 6 5G, 0 none, -1 unknown.
 */
object NetworkUtils {
    const val NETWORK_NONE = 0
    const val NETWORK_UNKNOWN = -1
    const val NETWORK_WIFI = 100
    const val NETWORK_ETHERNET = 1
    const val NETWORK_2G = 2
    const val NETWORK_3G = 3
    const val NETWORK_4G = 5
    const val NETWORK_5G = 6

    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context?): Int {
        // A null context, a missing service or a failed cast leaves cm null, which ends up as
        // NETWORK_NONE.
        val cm = context?.applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A throw here, such as for a missing network-state permission, is treated like no
        // network.
        val info: NetworkInfo? = try {
            cm?.activeNetworkInfo
        } catch (e: Exception) {
            null
        }
        // A network that exists but is not connected counts as none.
        if (info == null || !info.isConnected) {
            return NETWORK_NONE
        }
        // Transport types other than wifi, ethernet and mobile fall to NETWORK_UNKNOWN.
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> NETWORK_WIFI
            ConnectivityManager.TYPE_ETHERNET -> NETWORK_ETHERNET
            // Mobile links are graded by subtype: for example, LTE gives 5 and NR gives 6, and any
            // subtype not listed gives -1.
            ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> NETWORK_2G
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_HSPAP -> NETWORK_3G
                TelephonyManager.NETWORK_TYPE_LTE -> NETWORK_4G
                TelephonyManager.NETWORK_TYPE_NR -> NETWORK_5G
                else -> NETWORK_UNKNOWN
            }
            else -> NETWORK_UNKNOWN
        }
    }
}
