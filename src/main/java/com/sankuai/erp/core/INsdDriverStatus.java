/*
 * Lets an NSD instance report whether it is active.
 */
package com.sankuai.erp.core;

/**
 * Nsd实例获取管理运行状态的接口
 */

public interface INsdDriverStatus {
    boolean isActive();
}
