/*
 * A single product card parsed from message JSON: name, link, id, image and the two prices as
 * display strings.
 */
package com.sankuai.saas.store.biz.daxiang.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class MerchandiseMessage implements Serializable {

    public String name;//商品名称
    public String url;//跳转链接
    public long spuId;
    /**
     * The JSON key is "img_url", so Gson fills imgUrl from that key rather than from "imgUrl".
     */
    @SerializedName("img_url")
    public String imgUrl;
    public String originalPrice; //原价
    public String price; //售价
}
