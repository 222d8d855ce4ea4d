/*
 * A flat goods line whose count is an int, unlike BoothGood's text count, with flags for
 * replacement and gift lines.
 */
package com.sankuai.saas.biz.order.legacyprint.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class Sku implements Serializable {
    public String erp;
    public String upc;
    public String name;
    public int count;
    public String price;
    public String totalPrice;
    public String spec;
    public boolean replacing;
    public boolean gift;
}
