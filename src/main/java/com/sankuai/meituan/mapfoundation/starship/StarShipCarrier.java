/*
 * Keeps one shared IStarShip instance per configuration in a static concurrent map, so callers
 * reuse instances instead of building new ones. Each lookup method builds a string key, reads the
 * map without locking, and on a miss takes the class-wide lock, checks again and then creates and
 * stores the instance. Every method reads and writes the same map and uses the same lock.
 */
package com.sankuai.meituan.mapfoundation.starship;

import com.sankuai.meituan.mapfoundation.starship.interceptor.CatInterceptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StarShipCarrier {

     public enum CallFactoryType {

        DEFAULT_OKHTTP("defaultokhttp"),
        OKHTTP("okhttp"),

        NV_NETWORK("nvnetwork"),
        DEFAULT_NV("defaultnvnetwork"),
        OK_NV("oknv"),

        MAPI("mapi");


         /**
          * The stored name is appended to the channel key in getShipForType, so each enum constant
          * gets its own cached instance.
          */
         CallFactoryType(String name) {
            this.name = name;
        }
        private final String name;
        public String getName() {
            return name;
        }

    }



    static final String GET_METHOD = "GET";
    static final String POST_METHOD = "POST";
    /**
     * Shares the map with the interceptor keys, which start with "key:", and the channel keys,
     * which start with "network_channel_key", so it cannot clash with them.
     */
    static final String DEFAULT_CHANNEL_KEY = "default_network_channel_key";
    static final String NETWORK_CHANNEL_KEY = "network_channel_key";

    private static volatile Map<String, IStarShip> starShips = new ConcurrentHashMap<>();


    /**
     * The key depends only on the interceptors' toString values and their order, so a later call
     * with a different cached flag or statistics returns the first instance. Example: interceptors
     * printing "A" then "B" give "key:A;B;", and a null or empty array gives "key:".
     */
    public static IStarShip getCachedShip(boolean cached,  CatInterceptor statistics, Interceptor... interceptors) {
        StringBuilder keyBuilder = new StringBuilder("key:");
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                keyBuilder.append(interceptor.toString()).append(";");
            }

        }
        String key = keyBuilder.toString();
        IStarShip starShip = starShips.get(key);
        if (starShip == null) {
            synchronized (StarShipCarrier.class) {
                // Re-check under the lock so concurrent callers share one instance
                starShip = starShips.get(key);
                if (starShip == null) {
                    starShip = new StarShip(cached, statistics, interceptors);
                    starShips.put(key, starShip);
                }
            }
        }
        return starShip;
    }

    public static IStarShip getDefaultShip() {
        IStarShip starShip = starShips.get(DEFAULT_CHANNEL_KEY);
        if (starShip == null) {
            synchronized (StarShipCarrier.class) {
                starShip = starShips.get(DEFAULT_CHANNEL_KEY);
                if (starShip == null) {
                    starShip = new StarShip();
                    starShips.put(DEFAULT_CHANNEL_KEY, starShip);
                }
            }
        }
        return starShip;
    }

    /**
     * A null type gives the key "network_channel_key" and passes null to the constructor, while
     * OKHTTP gives "network_channel_keyokhttp".
     */
    public static IStarShip getShipForType(CallFactoryType type) {
        String key = NETWORK_CHANNEL_KEY;
        if (type != null) {
            key += type.getName();
        }
        IStarShip starShip = starShips.get(key);
        if (starShip == null) {
            synchronized (StarShipCarrier.class) {
                starShip = starShips.get(key);
                if (starShip == null) {
                    starShip = new StarShip(type);
                    starShips.put(key, starShip);
                }
            }
        }
        return starShip;
    }

    /**
     * Always asks for the cached variant.
     */
    public static IStarShip getShip(CatInterceptor statistics, Interceptor... interceptors) {
        return getCachedShip(true, statistics, interceptors);
    }



    public static IStarShip getShipWithInterceptors(Interceptor... interceptors) {
        // Passes no statistics interceptor, so instances are keyed by the interceptors alone.
        return getShip(null, interceptors);
    }

}
