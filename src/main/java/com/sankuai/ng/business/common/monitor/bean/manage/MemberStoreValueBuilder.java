/*
 * Collects one member stored-value event through chained setters and produces a CommonBusinessInfo
 * tagged MEMBER_STORE_VALUE. The private constructor forces callers through newBuilder. Fields can
 * be set in any order, and unset ones reach the info as null or 0. build maps the fields onto
 * fixed slots and attaches the extras map, which always exists because the constructor creates it.
 */
package com.sankuai.ng.business.common.monitor.bean.manage;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 会员储值
 */
public final class MemberStoreValueBuilder {

    private String configKey;

    private String configValue;

    private int configType;

    private String remark;

    private String source;

    /**
     * 存储一些扩展内容
     */
    private Map<String, Object> extras;


    private MemberStoreValueBuilder() {
        // An empty map from the start lets putExtras merge entries and lets build attach a
        // non-null context even if no extras were given.
        this.extras = new HashMap<>();
    }

    public CommonBusinessInfo build() {
        CommonBusinessInfo businessInfo = new CommonBusinessInfo();
        businessInfo.setModuleType(ManageModuleEnum.MEMBER_STORE_VALUE.getType());//设置模块type
        // configKey is the business id, configValue the action, configType the result, remark the
        // errMsg and source the desc.
        businessInfo.setBusinessId(configKey);
        businessInfo.setAction(configValue);
        businessInfo.setResult(configType);
        businessInfo.setErrMsg(remark);
        businessInfo.setDesc(source);

        businessInfo.setContext(extras);
        return businessInfo;
    }

    public static MemberStoreValueBuilder newBuilder() {
        return new MemberStoreValueBuilder();
    }


    public MemberStoreValueBuilder setConfigValue(String configValue) {
        this.configValue = configValue;
        return this;
    }

    public MemberStoreValueBuilder setConfigKey(String configKey) {
        this.configKey = configKey;
        return this;
    }



    public MemberStoreValueBuilder putExtras(Map<String, Object> extras) {
        // Adds to the existing map and overwrites matching keys; HashMap.putAll throws
        // NullPointerException for a null map.
        this.extras.putAll(extras);
        return this;
    }


    public MemberStoreValueBuilder setSource(String source) {
        this.source = source;
        return this;
    }

    public MemberStoreValueBuilder setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public MemberStoreValueBuilder setConfigType(int configType) {
        this.configType = configType;
        return this;
    }

}
