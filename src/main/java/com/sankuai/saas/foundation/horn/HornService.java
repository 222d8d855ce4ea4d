package com.sankuai.saas.foundation.horn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.service.annotation.DefParameter;

/**
 * Horn的配置提供
 */
public interface HornService {

    /** 初始化任务名称 */
    String HORN_INIT_TASK_NAME = "HORN_INIT_TASK_NAME";

    /**
     * native业务命名空间
     */
    String SPACE_NAME_NATIVE = "empower_native_config";

    /**
     * 获取配置文件
     * @param space 业务命名空间
     * @return 配置
     */
    @Nullable
    String getConfig(@NonNull String space);

    /**
     * 删除配置文件
     * @param space 业务命名空间
     */
    void reset(@NonNull String space);

    /**
     * @param key          业务key
     * @param defaultValue 默认值
     * @return 字符串值
     */
    @Nullable
    @DefParameter(1)
    String getString(@NonNull String key, @Nullable String defaultValue);

    /**
     * @param space        业务命名空间
     * @param key          业务key
     * @param defaultValue 默认值
     * @return 字符串值
     */
    @Nullable
    @DefParameter(2)
    String getString(@NonNull String space, @NonNull String key,
                     @Nullable String defaultValue);

    /**
     * @param key          业务key
     * @param defaultValue 默认值
     * @return 整型值
     */
    @DefParameter(1)
    int getInt(@NonNull String key, int defaultValue);

    /**
     * @param space        业务命名空间
     * @param key          业务key
     * @param defaultValue 默认值
     * @return 整型值
     */
    @DefParameter(2)
    int getInt(@NonNull String space, @NonNull String key, int defaultValue);

    /**
     * @param key          业务key
     * @param defaultValue 默认值
     * @return 浮点值
     */
    @DefParameter(1)
    float getFloat(@NonNull String key, float defaultValue);

    /**
     * @param space        业务命名空间
     * @param key          业务key
     * @param defaultValue 默认值
     * @return 浮点值
     */
    @DefParameter(2)
    float getFloat(@NonNull String space, @NonNull String key, float defaultValue);

    /**
     * @param key          业务key
     * @param defaultValue 默认值
     * @return 长整型值
     */
    @DefParameter(1)
    long getLong(@NonNull String key, long defaultValue);

    /**
     * @param space        业务命名空间
     * @param key          业务key
     * @param defaultValue 默认值
     * @return 长整型值
     */
    @DefParameter(2)
    long getLong(@NonNull String space, @NonNull String key, long defaultValue);

    /**
     * @param key          业务key
     * @param defaultValue 默认值
     * @return 双精度值
     */
    @DefParameter(1)
    double getDouble(@NonNull String key, double defaultValue);

    /**
     * @param space        业务命名空间
     * @param key          业务key
     * @param defaultValue 默认值
     * @return 双精度值
     */
    @DefParameter(2)
    double getDouble(@NonNull String space, @NonNull String key, double defaultValue);

    /**
     * @param key          业务key
     * @param defaultValue 默认值
     * @return boolean值
     */
    @DefParameter(1)
    boolean getBoolean(@NonNull String key, boolean defaultValue);

    /**
     * @param space        业务命名空间
     * @param key          业务key
     * @param defaultValue 默认值
     * @return boolean值
     */
    @DefParameter(2)
    boolean getBoolean(@NonNull String space, @NonNull String key, boolean defaultValue);


    /**
     * 重新注册全部业务空间
     */
    void refresh();
}
