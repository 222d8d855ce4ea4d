/*
 * Describes one route request as immutable values made only through the nested Builder: request
 * id, engine mode, server and route types, strategy, raw and key-value parameters, post body, a
 * DriverRouteOption, scene type and extension data. The constructor copies the builder's fields
 * once, so later builder calls do not reach an options object already built, but the maps and the
 * DriverRouteOption are stored by reference, so changes made to those objects stay visible. The
 * engine mode is kept as an int and converted to and from NaviRouteMode through that enum's index
 * helpers, and NaviRequestParam reads four of these values.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;

import java.util.Map;

@Keep
public class NaviRouteOptions {
    /**
     * 请求ID
     */
    private final int reqId;
    /**
     * 发起的Engine类型
     */
    private final int engineMode;
    /**
     * 服务类型
     */
    private final int serverType;
    /**
     * 路径类型
     */
    private final int routeType;
    /**
     * 策略
     */
    private final int strategy;
    /**
     * 请求参数
     */
    private final String requestParams;
    /**
     * kv请求参数
     */
    private final Map<String, Object> kvParams;
    /**
     * sdk中添加的kv参数
     */
    private final Map<String, Object> kvSdkParams;

    /**
     * post提交数据
     */
    private final String postBody;

    /**
     * 骑手专属配置
     */
    private final DriverRouteOption driverRouteOption;
    /**
     * 场景类型
     */
    private final int sceneType;
    /**
     * 扩展品类数据字段
     */
    private final Map<String, Object> extRequestData;



    /**
     * Returns null when the builder never set it; the same holds for every object getter here.
     */
    public DriverRouteOption getDriverRouteOption() {
        return this.driverRouteOption;
    }

    public int getEngineMode() {
        return this.engineMode;
    }

    public Map<String, Object> getExtRequestData() {
        return this.extRequestData;
    }

    public Map<String, Object> getKvParams() {
        return this.kvParams;
    }

    public Map<String, Object> getKvSdkParams() {
        return this.kvSdkParams;
    }

    @NonNull
    public NaviRouteMode getNaviRouteMode() {
        // Maps the stored int through NaviRouteMode.getFromIndex; an engine mode never set is 0.
        return NaviRouteMode.getFromIndex(this.engineMode);
    }

    public String getPostBody() {
        return this.postBody;
    }

    public int getReqId() {
        return this.reqId;
    }

    public String getRequestParams() {
        return this.requestParams;
    }

    public int getRouteType() {
        return this.routeType;
    }

    public int getSceneType() {
        return this.sceneType;
    }

    public int getServerType() {
        return this.serverType;
    }

    public int getStrategy() {
        return this.strategy;
    }


    /**
     * Private so instances come only from Builder.build; it copies every builder field without
     * checking or copying any of them.
     */
    private NaviRouteOptions(Builder builder) {
        this.engineMode = builder.engineMode;
        this.reqId = builder.reqId;
        this.serverType = builder.serverType;
        this.routeType = builder.routeType;
        this.strategy = builder.strategy;
        this.requestParams = builder.requestParams;
        this.kvParams = builder.kvParams;
        this.kvSdkParams = builder.kvSdkParams;
        this.postBody = builder.postBody;
        this.driverRouteOption = builder.driverRouteOption;
        this.sceneType = builder.sceneType;
        this.extRequestData = builder.extRequestData;
    }

    /**
     * Collects values through chainable setters; unset ints stay 0, objects stay null and strategy
     * starts at 1. One builder can build several options objects, each taking the values present
     * at its build call.
     */
    public static class Builder {
        /**
         * 请求ID
         */
        private int reqId;
        /**
         * 发起的Engine类型
         */
        private int engineMode;
        /**
         * 服务类型
         */
        private int serverType;
        /**
         * 路径类型
         */
        private int routeType;
        /**
         * 策略
         */
        private int strategy = 1;
        /**
         * 请求参数
         */
        private String requestParams;
        /**
         * kv请求参数
         */
        private Map<String, Object> kvParams;
        /**
         * sdk中添加的kv参数
         */
        private Map<String, Object> kvSdkParams;

        /**
         * post提交数据
         */
        private String postBody;

        /**
         * 骑手专属配置
         */
        private DriverRouteOption driverRouteOption;

        /**
         * 场景类型
         */
        private int sceneType;
        /**
         * 扩展品类数据字段
         */
        private Map<String, Object> extRequestData;

        public Builder() {
        }

        @NonNull
        public NaviRouteOptions build() {
            return new NaviRouteOptions(this);
        }

        public Builder setDriverRouteOption(DriverRouteOption driverRouteOption) {
            this.driverRouteOption = driverRouteOption;
            return this;
        }

        /**
         * Writes the same field as setNaviRouteMode, so whichever of the two runs last decides the
         * engine mode.
         */
        public Builder setEngineMode(int engineMode) {
            this.engineMode = engineMode;
            return this;
        }

        public Builder setExtRequestData(Map<String, Object> extRequestData) {
            this.extRequestData = extRequestData;
            return this;
        }

        public Builder setKvParams(Map<String, Object> kvParams) {
            this.kvParams = kvParams;
            return this;
        }

        public Builder setKvSdkParams(Map<String, Object> kvSdkParams) {
            this.kvSdkParams = kvSdkParams;
            return this;
        }

        public Builder setPostBody(String postBody) {
            this.postBody = postBody;
            return this;
        }

        public Builder setReqId(int reqId) {
            this.reqId = reqId;
            return this;
        }

        public Builder setRequestParams(String requestParams) {
            this.requestParams = requestParams;
            return this;
        }

        public Builder setNaviRouteMode(NaviRouteMode naviRouteMode) {
            // Stores the enum's index from NaviRouteMode.getIndex, which getNaviRouteMode later
            // turns back into the enum.
            this.engineMode = NaviRouteMode.getIndex(naviRouteMode);
            return this;
        }

        public Builder setRouteType(int routeType) {
            this.routeType = routeType;
            return this;
        }

        public Builder setSceneType(int sceneType) {
            this.sceneType = sceneType;
            return this;
        }

        public Builder setServerType(int serverType) {
            this.serverType = serverType;
            return this;
        }

        public Builder setStrategy(int strategy) {
            this.strategy = strategy;
            return this;
        }
    }

}
