/*
 * Holds the settings handed to the IM SDK at initialization: environment, audio, database
 * listeners, supported message types, per-module defaults, debug and enable flags, user id and app
 * id. It is a mutable bean with no validation, and each getter returns the stored value as is. The
 * one exception is getEnvType, which fills in the release environment when none was set.
 */
package com.sankuai.xm.im;

import com.sankuai.xm.base.db.DBErrorListener;
import com.sankuai.xm.base.db.DBManager;
import com.sankuai.xm.base.voicemail.AudioConfig;
import com.sankuai.xm.network.setting.EnvType;

import java.util.Map;
import java.util.Set;

public class InitParam {
    private EnvType envType; // 环境配置
    private AudioConfig audioConfig; // 音频配置
    private DBManager.IDataMigrateListener dataMigrateListener = null; // 数据迁移Listener
    /**
     * A null value means no type set was supplied. The setter stores the caller's own set
     * reference, so later changes the caller makes to that set show up here.
     */
    private Set<Short> supportedTypes = null; // 消息类型配置；默认为null
    private Map<ModuleConfig.Module, ModuleConfig.Config> moduleConfigs = null; // 模块默认配置
    private DBErrorListener dbErrorListener = null; // DB操作错误Listener
    /**
     * Boxed so that null can mean "not chosen", separate from an explicit true or false; debugFlag
     * on the next line works the same way.
     */
    private Boolean enableFlag = null; // SDK默认启用状态
    private Boolean debugFlag = null; // 调试开关
    /**
     * uid and appId are primitives, so they read as 0 until their setters are called.
     */
    private long uid;
    private long appId;

    /**
     * 获取环境配置
     *
     * @return 当未设置环境时，返回线上环境
     */
    public EnvType getEnvType() {
        // The default is written back into the field, so after the first read the release
        // environment stays stored even though setEnvType was never called. Calling
        // setEnvType(null) clears it again only until the next read.
        if (envType == null) {
            envType = EnvType.ENV_RELEASE;
        }
        return envType;
    }

    public AudioConfig getAudioConfig() {
        return audioConfig;
    }

    public DBErrorListener getDbErrorListener() {
        return dbErrorListener;
    }

    public DBManager.IDataMigrateListener getDataMigrateListener() {
        return dataMigrateListener;
    }

    public Boolean getDebugFlag() {
        return debugFlag;
    }

    public Boolean getEnableFlag() {
        return enableFlag;
    }

    public long getAppId() {
        return appId;
    }

    public Set<Short> getSupportedTypes() {
        return supportedTypes;
    }

    public Map<ModuleConfig.Module, ModuleConfig.Config> getModuleConfigs() {
        return moduleConfigs;
    }

    public long getUid() {
        return uid;
    }

    public void setAudioConfig(AudioConfig audioConfig) {
        this.audioConfig = audioConfig;
    }

    public void setDbErrorListener(DBErrorListener dbErrorListener) {
        this.dbErrorListener = dbErrorListener;
    }

    public void setDataMigrateListener(DBManager.IDataMigrateListener dataMigrateListener) {
        this.dataMigrateListener = dataMigrateListener;
    }

    public void setDebugFlag(Boolean debugFlag) {
        this.debugFlag = debugFlag;
    }

    public void setEnvType(EnvType envType) {
        this.envType = envType;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    /**
     * 设置sdk开关初始值
     *
     * @param enableFlag SDK默认启用状态
     */
    @Deprecated
    public void setEnableFlag(Boolean enableFlag) {
        this.enableFlag = enableFlag;
    }

    /**
     * 设置SDK能力的初始值
     *
     * @param supportedTypes 消息类型配置
     */
    public void setSupportedTypes(Set<Short> supportedTypes) {
        this.supportedTypes = supportedTypes;
    }

    public void setModuleConfigs(Map<ModuleConfig.Module, ModuleConfig.Config> moduleConfigs) {
        this.moduleConfigs = moduleConfigs;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
