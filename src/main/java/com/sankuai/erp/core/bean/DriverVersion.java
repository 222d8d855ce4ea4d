/*
 * Two version constants, V1 and V2, with no data attached.
 */
package com.sankuai.erp.core.bean;

/**
 * 打印驱动版本
 */
public enum DriverVersion {
    V1,
    V2
}
