/*
 * A single-method callback that receives a printer's puid together with its available driver
 * types.
 */
package com.sankuai.erp.core.bean;

/**
 * 打印机可用驱动类型变化监听
 */
public interface AvailableDriverTypeListener {
    void onAvailableDriverType(String puid, AvailableDriverTypeInfo availableDriverTypeInfo);
}
