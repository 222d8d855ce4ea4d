/*
 * Names the two coordinate systems a location fix can be reported in.
 */
package com.meituan.sankuai.navisdk.location;

public enum CoordinateType {
    GCJ,
    WGS
}
