/*
 * Pairs a road name with the Range it covers.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

@Keep
public class NaviLinkName {
    public Range range;
    public String name;
}
