package com.sankuai.meituan.mapsdk.search.core;

/** The platform a search is made from, sent with each request. */
public enum SearchPlatform {
    Android
}
