package com.meituan.msi.extend;

/**
 * 该基础桥拓展实现类必须实现该方法
 */
public interface IExtendableApiHandler {
    /**
     * @return 该基础桥拓展实现类对应的apiName，应与 @MsiApiMethod 中 name 一致
     */
    String getApiName();
}
