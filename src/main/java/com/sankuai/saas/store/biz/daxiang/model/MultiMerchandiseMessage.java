/*
 * Incoming multi-product payload: a subtype and a Product holding a list of SpuInfo entries. It
 * has no constructors or factories of its own, so every field starts at its default until
 * something sets it.
 */
package com.sankuai.saas.store.biz.daxiang.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class MultiMerchandiseMessage implements Serializable {

    /**
     * No default is assigned here, unlike MerchandiseMsg.MerchandiseData, which sets 101.
     */
    public int subType; //子类型
    public Product products;


    @Keep
    public static class Product implements Serializable {

        public List<SpuInfo> spuList;
    }

    @Keep
    public static class SpuInfo implements Serializable {
        /**
         * Every id here is a String, unlike MerchandiseMsg.SpuInfo, where userId and poiId are
         * longs.
         */
        public String spuId;
        public String spuName;//商品名称
        public String jumpLink;//跳转链接
        public String spuPic;//商品图片链接
        public String spuOriginalAmount;//原售价
        public String spuAmount; //售价
        public String monthlySale; //月销量
        public String stockAmount;//库存
        public boolean isMultiSpec; //是否多规格
        public List<String> mutiSpecSpuAmounts; //多规格售价
        public String userId;
        public String userName;
        public String poiId;
    }

}
