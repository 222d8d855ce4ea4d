/*
 * Collects the fields of one configuration-update event through chained setters and turns them
 * into a CommonBusinessInfo tagged with the CONFIG_UPDATE_MODULE type. The constructor is private,
 * so every instance comes from newBuilder. Setters may run in any order before build, and unset
 * fields keep their Java defaults (null for strings, 0 for numbers). build copies each field into
 * a fixed slot of the info and adds the version to the extras map under the key "cv".
 */
package com.sankuai.ng.business.common.monitor.bean.manage;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 配置更新
 */
public final class ConfigUpdateBuilder {

    private String configKey;
    /**
     * 配置的更新内容
     */
    private String configValue;

    private int configType;

    private String remark;

    private String source;

    /**
     * 存储一些扩展内容
     */
    private Map<String, Object> extras;

    private long version;

    private ConfigUpdateBuilder() {
        // Starting with an empty map lets putExtras merge into it without a null check.
        this.extras = new HashMap<>();
    }

    public CommonBusinessInfo build() {
        CommonBusinessInfo businessInfo = new CommonBusinessInfo();
        businessInfo.setModuleType(ManageModuleEnum.CONFIG_UPDATE_MODULE.getType());//设置模块type
        businessInfo.setBusinessId(configKey);
        businessInfo.setAction(configValue);// 配置内容
        // configType is carried in the result slot, remark in errMsg and source in desc, so
        // readers of the info must use this mapping.
        businessInfo.setResult(configType);
        businessInfo.setErrMsg(remark);
        businessInfo.setDesc(source);

        // 配置版本随扩展内容一起上报
        this.extras.put("cv", version);
        // The "cv" entry is written into the builder's own map, so a "cv" key passed through
        // putExtras is replaced by version, and each further build writes it again.
        businessInfo.setContext(extras);
        return businessInfo;
    }

    public static ConfigUpdateBuilder newBuilder() {
        return new ConfigUpdateBuilder();
    }


    public ConfigUpdateBuilder setConfigValue(String configValue) {
        this.configValue = configValue;
        return this;
    }

    public ConfigUpdateBuilder setConfigKey(String configKey) {
        this.configKey = configKey;
        return this;
    }



    public ConfigUpdateBuilder putExtras(Map<String, Object> extras) {
        // Merges into the existing map, overwriting keys already present; HashMap.putAll throws
        // NullPointerException for a null argument.
        this.extras.putAll(extras);
        return this;
    }


    public ConfigUpdateBuilder setVersion(long version) {
        this.version = version;
        return this;
    }

    public ConfigUpdateBuilder setSource(String source) {
        this.source = source;
        return this;
    }

    public ConfigUpdateBuilder setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public ConfigUpdateBuilder setConfigType(int configType) {
        this.configType = configType;
        return this;
    }

}
