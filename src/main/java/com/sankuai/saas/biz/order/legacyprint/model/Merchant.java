/*
 * Merchant-side texts and links for a receipt: store blurb, logo URL, slogan, and after-sales
 * service link with its title.
 */
package com.sankuai.saas.biz.order.legacyprint.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class Merchant implements Serializable {
    public String merchantSlogan;//门店简介
    public String merchantLogoUrl;//平台门店logo
    public String qnhPropagandaSlogan;//宣传标语
    public String afterSalesServiceUrl;//售后服务链接
    public String afterSalesServiceTitle;//售后服务Title描述
}
