/*
 * Single-value model; the printer count is an int, so it reads 0 when never set.
 */
package com.sankuai.saas.biz.order.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class PrintConfigInfo implements Serializable {
    /**
     * 当前蓝牙和网络打印机的总数
     */
    public int blueToothAndDirectPrintersNum;
}
