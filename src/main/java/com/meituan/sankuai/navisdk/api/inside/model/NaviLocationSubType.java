/*
 * Lists position fix sub types; NaviLocation sets GPS when extras type is 0.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

public enum NaviLocationSubType {
    GPS
}
