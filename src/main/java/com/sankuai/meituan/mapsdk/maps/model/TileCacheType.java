package com.sankuai.meituan.mapsdk.maps.model;

public enum TileCacheType {
    NoCache,
    Memory,
    Disk
}
