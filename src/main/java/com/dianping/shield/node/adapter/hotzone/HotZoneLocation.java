package com.dianping.shield.node.adapter.hotzone;

/**
 * Where an item's view stands against a hot zone's y range: the first half names where its top
 * edge is, the second where its bottom edge is; US above the range's start, BT between its start
 * and end, BE below its end.
 */
public enum HotZoneLocation {
    US_US,
    US_BT,
    US_BE,
    BT_BT,
    BT_BE,
    BE_BE
}
