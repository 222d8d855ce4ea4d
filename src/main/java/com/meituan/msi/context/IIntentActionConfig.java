/*
 * Supplies a business-specific action string; the default implementation returns null.
 */
package com.meituan.msi.context;

/**
 * 获取每个业务的自定义action字段
 */

public interface IIntentActionConfig {
    String getAction();

}
