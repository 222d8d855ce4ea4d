// Stand-in for the locating SDK's loader factory type: only the load strategies the app names.
package com.meituan.android.common.locate;

public interface LocationLoaderFactory {

    /**
     * normal: one fix and stop; timer: keep delivering fixes at the configured interval;
     * navi_instant: keep delivering every fix at once, as navigation needs; useCache: a recent
     * cached fix if there is one, else one new fix.
     */
    enum LoadStrategy {
        normal,
        timer,
        navi_instant,
        useCache
    }
}
