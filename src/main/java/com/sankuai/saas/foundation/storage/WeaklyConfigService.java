package com.sankuai.saas.foundation.storage;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.common.annotation.ProcessSafe;
import com.sankuai.saas.foundation.common.annotation.ThreadSafe;
import com.sankuai.saas.framework.service.annotation.DefParameter;

import java.util.Collection;
import java.util.List;

/**
 * 键值配置存储，支持按命名空间存取，可跨线程、跨进程使用
 *
 */
@ThreadSafe
@ProcessSafe
public interface WeaklyConfigService {

    /**
     * put a string content
     *
     * @param key   the key
     * @param value the string value
     */
    void putString(@NonNull String key, String value);

    /**
     * put a string content to a particular namespace
     *
     * @param namespace the namespace
     * @param key       the key
     * @param value     the string value
     */
    void putString(@Nullable String namespace, @NonNull String key, String value);

    /**
     * get a string content
     *
     * @param key          the key
     * @param defaultValue the default value
     * @return the stored value or the default value
     */
    @DefParameter(1)
    @Nullable
    String getString(@NonNull String key, @Nullable String defaultValue);

    /**
     * 从 Namespace 下获取字符串内容
     *
     * @param namespace    命名空间
     * @param key          key 对应的值
     * @param defaultValue 默认值, 可能为 null
     * @return 返回字符串内容
     */
    @DefParameter(2)
    @Nullable
    String getString(@Nullable String namespace, @NonNull String key, @Nullable String defaultValue);

    /**
     * put a boolean content
     *
     * @param key   the key
     * @param value the boolean value
     */
    void putBoolean(@NonNull String key, boolean value);

    /**
     * put something to a particular namespace
     *
     * @param namespace the namespace
     * @param key       the key
     * @param value     the boolean value
     */
    void putBoolean(@Nullable String namespace, @NonNull String key, boolean value);

    /**
     * 获取普通的布尔内容
     *
     * @param key          数据对应的键
     * @param defaultValue 默认值
     * @return 返回状态结果
     */
    @DefParameter(1)
    boolean getBoolean(@NonNull String key, boolean defaultValue);

    /**
     * 在命名空间下获取 boolean 状态
     *
     * @param namespace    命名空间
     * @param key          需要获取对应的键
     * @param defaultValue 默认值
     * @return 返回对应的值
     */
    @DefParameter(2)
    boolean getBoolean(@Nullable String namespace, @NonNull String key, boolean defaultValue);

    /**
     * put a long content
     *
     * @param key   the key
     * @param value the long value
     */
    void putLong(@NonNull String key, long value);

    /**
     * put something to a particular namespace
     *
     * @param namespace the namespace
     * @param key       the key
     * @param value     the long value
     */
    void putLong(@Nullable String namespace, @NonNull String key, long value);

    /**
     * 获取普通的长整型内容
     *
     * @param key          数据对应的键
     * @param defaultValue 默认值
     * @return 返回状态结果
     */
    @DefParameter(1)
    long getLong(@NonNull String key, long defaultValue);

    /**
     * 获取长整型内容
     *
     * @param namespace    命名空间
     * @param key          需要获取对应的键
     * @param defaultValue 默认值
     * @return 返回对应的值
     */
    @DefParameter(2)
    long getLong(@Nullable String namespace, @NonNull String key, long defaultValue);

    /**
     * put a double content
     *
     * @param key   the key
     * @param value the double value
     */
    void putDouble(@NonNull String key, double value);

    /**
     * put something to a particular namespace
     *
     * @param namespace the namespace
     * @param key       the key
     * @param value     the double value
     */
    void putDouble(@Nullable String namespace, @NonNull String key, double value);

    /**
     * 获取普通的 Double 内容
     *
     * @param key          数据对应的键
     * @param defaultValue 默认值
     * @return 返回状态结果
     */
    @DefParameter(1)
    double getDouble(@NonNull String key, double defaultValue);

    /**
     * 获取 Double 内容
     *
     * @param namespace    命名空间
     * @param key          需要获取对应的键
     * @param defaultValue 默认值
     * @return 返回对应的值
     */
    @DefParameter(2)
    double getDouble(@Nullable String namespace, @NonNull String key, double defaultValue);


    /**
     * put a float content
     *
     * @param key   the key
     * @param value the float value
     */
    void putFloat(@NonNull String key, float value);

    /**
     * put something to a particular namespace
     *
     * @param namespace the namespace
     * @param key       the key
     * @param value     the float value
     */
    void putFloat(@Nullable String namespace, @NonNull String key, float value);

    /**
     * 获取普通的 Float 内容
     *
     * @param key          数据对应的键
     * @param defaultValue 默认值
     * @return 返回状态结果
     */
    @DefParameter(1)
    float getFloat(@NonNull String key, float defaultValue);

    /**
     * 获取 Float 内容
     *
     * @param namespace    命名空间
     * @param key          需要获取对应的键
     * @param defaultValue 默认值
     * @return 返回对应的值
     */
    @DefParameter(2)
    float getFloat(@Nullable String namespace, @NonNull String key, float defaultValue);

    /**
     * put a int content
     *
     * @param key   the key
     * @param value the int value
     */
    void putInt(@NonNull String key, int value);

    /**
     * put something to a particular namespace
     *
     * @param namespace the namespace
     * @param key       the key
     * @param value     the int value
     */
    void putInt(@Nullable String namespace, @NonNull String key, int value);

    /**
     * 获取普通的 int 内容
     *
     * @param key          数据对应的键
     * @param defaultValue 默认值
     * @return 返回状态结果
     */
    @DefParameter(1)
    int getInt(@NonNull String key, int defaultValue);

    /**
     * 获取 int 内容
     *
     * @param namespace    命名空间
     * @param key          需要获取对应的键
     * @param defaultValue 默认值
     * @return 返回对应的值
     */
    @DefParameter(2)
    int getInt(@Nullable String namespace, @NonNull String key, int defaultValue);

    /**
     * put a object content
     *
     * @param key    the key
     * @param object the object
     */
    void putObject(@NonNull String key, Object object);

    /**
     * put a object content to a particular namespace
     *
     * @param namespace the namespace
     * @param key       the key
     * @param object    the object
     */
    void putObject(@Nullable String namespace, @NonNull String key, Object object);

    /**
     * 批量添加对象种类的数据
     *
     * @param pairs the key/value pairs
     */
    void putBatchObject(@SuppressWarnings("TypeMayBeWeakened") List<Pair<String, String>> pairs);

    /**
     * 批量修整对象种类的数据
     *
     * @param namespace the namespace
     * @param pairs     the key/value pairs
     */
    void trimBatchObject(@Nullable String namespace, @SuppressWarnings("TypeMayBeWeakened") List<Pair<String, String>> pairs);

    /**
     * 在命名空间下批量添加对象种类的数据
     *
     * @param namespace the namespace
     * @param pairs     the key/value pairs
     */
    void putBatchObject(@Nullable String namespace, @SuppressWarnings("TypeMayBeWeakened") List<Pair<String, String>> pairs);

    /**
     * remove one key
     *
     * @param key the key
     */
    void remove(@NonNull String key);

    /**
     * remove something within the namespace and the key
     *
     * @param namespace the namespace
     * @param key       the key
     */
    void remove(@Nullable String namespace, @NonNull String key);

    /**
     * batch remove all the keys
     *
     * @param keys the keys
     */
    void removeBatch(@NonNull @SuppressWarnings("TypeMayBeWeakened") Collection<String> keys);

    /**
     * batch remove all the keys within the namespace
     *
     * @param namespace the namespace
     * @param keys      the keys
     */
    void removeBatch(@Nullable String namespace, @NonNull @SuppressWarnings("TypeMayBeWeakened") Collection<String> keys);

    /**
     * remove particular namespace
     *
     * @param namespace the namespace
     */
    void removeByNamespace(@NonNull String namespace);

    /**
     * 获取 {@link #putObject(String, String, Object)} 存入的内容
     *
     * @param namespace the namespace
     * @param key       the key
     * @param cls       the object class
     * @param <T>       the object type
     * @return the stored object
     */
    @Nullable
    <T> T getObject(@Nullable String namespace, @NonNull String key, @NonNull Class<T> cls);

    /**
     * get a object content
     *
     * @param key the key
     * @param cls the object class
     * @param <T> the object type
     * @return the object
     */
    @Nullable
    <T> T getObject(@NonNull String key, @NonNull Class<T> cls);

    /**
     * 获取所有的 keys
     *
     * @param namespace 可以为 null
     * @return 返回默认的或者在命名空间下的 keys
     */
    List<String> getAllKeys(@Nullable String namespace);

    /**
     * 获取某个配置内容
     *
     * @param key 对应的 key
     * @return 返回对应的配置内容
     */
    String getConfig(@Nullable String key);

}
