/*
 * Empty class with no fields or methods, so it carries no behavior.
 */
package com.meituan.sankuai.mtnavisdk.dyimpl;

public class NaviSummaryActivityProxy {
}
