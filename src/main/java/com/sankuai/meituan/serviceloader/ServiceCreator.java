/*
 * Creates service instances by key from a map of keys to class names, loading each class through
 * InstanceCreator with the given class loader. createDefaultService passes the stored default key
 * to createService.
 */
package com.sankuai.meituan.serviceloader;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

public class ServiceCreator<T> {

  private final String defaultKey;
  private final ClassLoader classLoader;
  private final Map<String, String> services;

  ServiceCreator(Map<String, String> services, String defaultKey, ClassLoader classLoader) {
    this.defaultKey = defaultKey;
    this.services = services;
    this.classLoader = classLoader;
  }

  /**
   * 通过指定的key创建相应的服务
   */
  public T createService(String key) {
    // Returns null for an empty key, or for a key whose class name is missing or empty.
    if (TextUtils.isEmpty(key)) {
      return null;
    }
    String className = services.get(key);
    if (TextUtils.isEmpty(className)) {
      return null;
    }
    return (T) InstanceCreator.createInstance(classLoader, className);
  }

  /**
   * 获取默认实现的key
   */
  public String getDefaultKey() {
    return defaultKey;
  }

  /**
   * 获取所有的key
   */
  public Set<String> getKeys() {
    // Returns the map's key-set view, not a copy.
    return services.keySet();
  }

  /**
   * 使用默认的key创建实现
   */
  public T createDefaultService() {
    if (TextUtils.isEmpty(defaultKey)) {
      return null;
    }
    return createService(defaultKey);
  }
}
