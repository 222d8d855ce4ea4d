// Stand-in for the native map SDK's TileCacheType: how map tiles are cached.
package com.sankuai.meituan.mapsdk.maps.model;

public enum TileCacheType {
    NoCache,
    Memory,
    Disk
}
