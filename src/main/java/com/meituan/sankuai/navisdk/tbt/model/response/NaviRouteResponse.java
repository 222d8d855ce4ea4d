/*
 * A route response whose payload is raw bytes, with integer codes for the request type that
 * produced it and -1 for an unknown type.
 */
package com.meituan.sankuai.navisdk.tbt.model.response;

import androidx.annotation.Keep;

@Keep
public class NaviRouteResponse extends BaseResponse<byte[]> {
    /** 路线规划请求 */
    public static final int TYPE_CALCULATE_ROUTE = 1;
    /** rlink请求 */
    public static final int TYPE_R_LINK = 2;
    /** etaTraffic请求 */
    public static final int TYPE_ETA_TRAFFIC = 3;
    /** 未知 */
    public static final int TYPE_UNKNOWN = -1;
}
