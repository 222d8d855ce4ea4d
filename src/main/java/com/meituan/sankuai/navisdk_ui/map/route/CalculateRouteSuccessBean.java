/*
 * Plain holder for a route-calculation result: change flag, result code and cancellation.
 */
package com.meituan.sankuai.navisdk_ui.map.route;

public class CalculateRouteSuccessBean {
    public boolean isChanged;
    public int resultCode;
    public boolean isCancelled;
}
