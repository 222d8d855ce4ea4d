// Stand-in for the locating SDK's location cache provider: the cached fix a Wi-Fi scan is paired with.
package com.meituan.android.common.locate.provider;

public final class LocationCacheProvider {

    private LocationCacheProvider() {
    }

    public static class CachedLocation {
    }
}
