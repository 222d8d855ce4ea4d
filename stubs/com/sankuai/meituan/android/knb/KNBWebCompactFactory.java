// Stand-in for the web container's factory: every type gets the one WebView-backed container.
package com.sankuai.meituan.android.knb;

public final class KNBWebCompactFactory {

    private KNBWebCompactFactory() {
    }

    public static KNBWebCompat getKNBCompact(int type) {
        return new KNBWebCompat();
    }
}
