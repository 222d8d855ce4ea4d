/*
 * Lets a component update its state from given MapViewOptions.
 */
package com.sankuai.meituan.mapsdk.core;

import com.sankuai.meituan.mapsdk.api.MapViewOptions;

public interface StateSync
{
    void apply( MapViewOptions viewOptions);
}
