package com.sankuai.meituan.mapsdk.search.core;

/** The search server's environment. */
public enum MapSearchEnv {
    PRODUCTION,
    STAGE
}
