/*
 * Copies the request id, server type, route type and post body out of a NaviRouteOptions into
 * final fields and exposes them through getters; the other options, such as strategy and the
 * key-value parameters, are not carried.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.NonNull;

public class NaviRequestParam {
    /**
     * 请求ID
     */
    private final int reqId;
    /**
     * 服务类型
     */
    private final int serverType;
    /**
     * 路径类型
     */
    private final int routeType;

    /**
     * post提交数据
     */
    private final String postBody;


    public NaviRequestParam(@NonNull NaviRouteOptions options) {
        this.reqId = options.getReqId();
        this.serverType = options.getServerType();
        this.routeType = options.getRouteType();
        this.postBody = options.getPostBody();
    }

    public String getPostBody() {
        return postBody;
    }

    public int getReqId() {
        return reqId;
    }

    public int getRouteType() {
        return routeType;
    }

    public int getServerType() {
        return serverType;
    }
}
