/*
 * Pairs an int kind with the Range it covers.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

@Keep
public class NaviLinkKind {
    public Range range;
    public int kind;
}
