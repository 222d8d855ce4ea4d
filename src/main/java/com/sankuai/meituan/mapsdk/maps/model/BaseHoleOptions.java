package com.sankuai.meituan.mapsdk.maps.model;

/**
 * An internal abstract base class for hole options.
 */

abstract class BaseHoleOptions {}
