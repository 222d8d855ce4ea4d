package com.meituan.met.mercury.load.core;

/**
 * The delivery loader's switches from its remote config; the defaults where none was delivered.
 */
public final class DDLoadHornConfig {

    /**
     * Whether bundles that pages name are fetched ahead of use; on by default.
     */
    public static volatile boolean enableDDDPreload = true;

    private DDLoadHornConfig() {
    }
}
