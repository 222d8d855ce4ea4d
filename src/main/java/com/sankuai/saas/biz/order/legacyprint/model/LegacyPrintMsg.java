/*
 * Root of a print message parsed from JSON, bundling the order, scene config, customer, merchant,
 * goods and costs that the print template reads.
 */
package com.sankuai.saas.biz.order.legacyprint.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class LegacyPrintMsg implements Serializable {
    public Order order;
    public PrintSceneConfig config;
    public User user;
    public Merchant merchant;
    public Goods goods;
    // 所有价格 cost
    public Cost cost;
}
