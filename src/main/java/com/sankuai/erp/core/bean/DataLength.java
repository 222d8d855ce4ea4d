/*
 * A mutable int holder: code given the object can add to value, and the caller then reads the
 * total.
 */
package com.sankuai.erp.core.bean;

/**
 * 可在回调中累加的数据长度（渲染数据量统计）
 */
public class DataLength {
    public int value;
}
