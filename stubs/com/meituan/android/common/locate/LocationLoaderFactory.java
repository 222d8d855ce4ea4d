// Stand-in for the locating SDK's loader factory type: only the load strategies the app names.
package com.meituan.android.common.locate;

public interface LocationLoaderFactory {

    /**
     * normal: one fix and stop; timer: keep delivering fixes at the configured interval.
     */
    enum LoadStrategy {
        normal,
        timer
    }
}
