/*
 * Carries one network request as public fields for engine mode, request ID, service type,
 * parameter string, route type and body, plus two optional maps. Callers read and write these
 * fields directly, since there are no accessors.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class NaviNetworkRequest {
    public NaviNetworkRequest(){

    }
    /**
     * postData is stored in the data field. extraParams and kvParams are not set here and stay
     * null until assigned directly.
     */
    public NaviNetworkRequest(int engineMode, int reqId, int serverType, String requestParams, int routeType, String postData) {
        this.engineMode = engineMode;
        this.reqId = reqId;
        this.serverType = serverType;
        this.requestParams = requestParams;
        this.routeType = routeType;
        this.data = postData;
    }

    public Map<String, Object> extraParams;

    /**
     *  Engine mode
     */
    public int engineMode;
    /**
     *  Request ID
     */
    public int reqId;
    /**
     *  Service type
     *
     */
    public int serverType;
    /**
     *  Request parameters
     */
    public String requestParams;
    /**
     *  Path planning type
     */
    public int routeType;
    /**
     * Key/Value Content
     */
    public Map<String, Object> kvParams;
    /**
     * Data to be submitted
     */
    public String data;
    
}
