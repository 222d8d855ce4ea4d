/*
 * Maps the device's active network, as ConnectivityManager reports it, to a readable name or to
 * one of the TYPE_ integer codes. Construction registers a connectivity broadcast receiver at most
 * once per class. Once registration has been claimed, the first active-network lookup turns on a
 * static cache that all instances share. While that cache is on and holds an info,
 * getNetworkTypeName, getNetworkType and isNetworkAvailable reuse the stored NetworkInfo and
 * subtype instead of querying the system.
 */
package com.dianping.monitor;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkInfoHelper {

    /**
     * TYPE_UNKNOWN is also the result when there is no connectivity service, no active network, an
     * unmapped type, or an exception.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_2G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_4G = 4;
    public static final int TYPE_5G = 5;

    // NR (5G) network subtype
    private static final int SUBTYPE_NR = 20;

    private final Context context;

    /**
     * Holds the registration flag as it stood at construction, and decides whether lookups by this
     * instance may turn on the shared cache.
     */
    private boolean connectivityListening;

    /**
     * Static, so the first instance that obtains the service supplies it to all others.
     */
    private static ConnectivityManager connectivityManager;

    private static NetworkInfo cachedNetworkInfo;

    /**
     * Subtype of the last non-null active network, read by getNetworkType in place of the info's
     * own subtype.
     */
    private static int cachedSubtype;

    /**
     * While true and an info is stored, getActiveNetworkInfo2 skips the system query entirely.
     */
    static boolean cacheEnabled;

    /**
     * Becomes true before the registration attempt, so it stays true even if registerReceiver
     * throws.
     */
    private static AtomicBoolean receiverRegistered = new AtomicBoolean(false);

    public NetworkInfoHelper(Context context) {
        this.context = context;
        // With a null context the flag is returned unchanged, so this instance only listens if an
        // earlier one already registered.
        this.connectivityListening = ensureReceiverRegistered(context).get();
    }

    private static AtomicBoolean ensureReceiverRegistered(Context context) {
        if (context == null) {
            return receiverRegistered;
        }
        // compareAndSet lets exactly one caller win the right to register, even under concurrent
        // construction.
        if (receiverRegistered.compareAndSet(false, true)) {
            // Registers with the application context rather than the caller's context.
            registerConnectivityReceiver(context.getApplicationContext());
        }
        return receiverRegistered;
    }

    private static void registerConnectivityReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            // A failure is only logged; the flag is not reset, so registration is never retried.
            context.registerReceiver(new NetworkConnectChangedReceiver(), intentFilter);
        } catch (Exception e) {
            BLog.logException(e);
        }
    }

    /**
     * The service is looked up lazily; if the lookup throws, for example on a null context, the
     * field stays null and the next call tries again.
     */
    protected ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            try {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
                BLog.logException(e);
            }
        }
        return connectivityManager;
    }

    public String getNetworkTypeName() {
        try {
            if (getConnectivityManager() == null) {
                return "unknown";
            }

            NetworkInfo networkInfo = getActiveNetworkInfo2();
            if (networkInfo == null) {
                return "unknown";
            }

            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";

                case ConnectivityManager.TYPE_MOBILE:
                    // Builds text such as mobile(LTE,extra); a null extra info shows up as the
                    // word null through string concatenation.
                    return "mobile(" + networkInfo.getSubtypeName() + "," + networkInfo.getExtraInfo() + ")";

                default:
                    // Other network types return the platform's own type name unchanged.
                    return networkInfo.getTypeName();
            }
        } catch (Exception ex) {
            BLog.logException(ex);
            return "unknown";
        }
    }

    public int getNetworkType() {
        if (getConnectivityManager() == null) {
            return TYPE_UNKNOWN;
        }

        try {
            NetworkInfo networkInfo = getActiveNetworkInfo2();
            if (networkInfo == null) {
                return TYPE_UNKNOWN;
            }

            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return TYPE_WIFI;

                case ConnectivityManager.TYPE_MOBILE:
                    // Reads the static cachedSubtype. This equals the info's subtype whenever the
                    // info came from the fetch that stored it.
                    switch (cachedSubtype) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            return TYPE_2G;

                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return TYPE_3G;

                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return TYPE_4G;
                        case SUBTYPE_NR:
                            return TYPE_5G;

                        // Subtypes not listed, such as NETWORK_TYPE_UNKNOWN, map to TYPE_UNKNOWN.
                        default:
                            return TYPE_UNKNOWN;
                    }

                // Any connection type other than wifi or mobile maps to TYPE_UNKNOWN.
                default:
                    return TYPE_UNKNOWN;
            }

        } catch (Exception ex) {
            BLog.logException(ex);
            return TYPE_UNKNOWN;
        }
    }

    /**
     * Shares the cached lookup, so it can return a stored answer; no active network gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo2();
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * This is getActiveNetworkInfo() with cache.
     *
     * @return NetworkInfo
     */
    @Deprecated
    protected NetworkInfo getActiveNetworkInfo2() {
        // Once enabled, this returns the same stored object on every call for as long as
        // cacheEnabled stays true.
        if (cacheEnabled && cachedNetworkInfo != null) {
            return cachedNetworkInfo;
        }
        cachedNetworkInfo = getConnectivityManager().getActiveNetworkInfo();
        // On a null result the previous subtype is kept, and the null info forces a fresh query on
        // the next call.
        if (cachedNetworkInfo != null) {
            cachedSubtype = cachedNetworkInfo.getSubtype();
        }
        BLog.logInfo("NetworkInfoHelper", "networkTypeCache:" + cachedSubtype);
        // Without a registered receiver the cache is never enabled here, so each call queries
        // ConnectivityManager.
        if (this.connectivityListening) {
            cacheEnabled = true;
        }
        return cachedNetworkInfo;
    }
}
