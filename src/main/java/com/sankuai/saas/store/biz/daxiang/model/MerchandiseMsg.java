/*
 * Outgoing product message with three levels: an envelope whose type is fixed at 128, a
 * MerchandiseData whose subType is fixed at 101, and a Product that wraps the list of SpuInfo
 * items. Each SpuInfo is built from a React Native map through org.json and Gson, then a list of
 * them goes to createData.
 */
package com.sankuai.saas.store.biz.daxiang.model;

import androidx.annotation.Keep;

import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.mrn.ReadableMapUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

@Keep
public class MerchandiseMsg implements Serializable {

    /**
     * Copied into type by the constructor, so every new instance is already tagged as a product
     * message.
     */
    public static final int MERCHANDISE_MSG_TYPE = 128;

    public int type; //商品消息为128
    public MerchandiseData data;

    @Keep
    public static class MerchandiseData implements Serializable {

        /**
         * Set to 101 by the constructor; createData relies on that constructor, so its results
         * always carry this subtype.
         */
        public int subType; //商品消息子类型为101
        public Product products;

        public MerchandiseData() {
            this.subType = 101;
        }

        /**
         * Stores the given list reference as is, so later changes to the list by the caller show
         * up in the message. A null list gives a Product whose spuList is null.
         */
        public static MerchandiseData createData(List<SpuInfo> spuInfos) {
            MerchandiseData data = new MerchandiseData();
            data.products = new Product(spuInfos);
            return data;
        }
    }

    @Keep
    public static class Product implements Serializable {

        public List<SpuInfo> spuList;

        public Product(List<SpuInfo> spuList) {
            this.spuList = spuList;
        }
    }

    @Keep
    public static class SpuInfo implements Serializable {
        public String spuName;//商品名称
        public String jumpLink;//跳转链接
        public String spuId;
        public String spuPic;//商品图片链接
        /**
         * Prices, sales and stock are kept as strings, so whatever text the source map holds is
         * sent without numeric formatting.
         */
        public String spuAmount; //售价
        public String monthlySale; //月销量
        public String stockAmount;//库存
        public boolean isMultiSpec; //是否多规格
        /**
         * Holds one price per spec when isMultiSpec is true; the name is spelled this way, and
         * Gson matches the JSON key by that exact spelling.
         */
        public List<String> mutiSpecSpuAmounts; //多规格售价
        /**
         * userId and poiId are longs here, unlike the String ids in
         * MultiMerchandiseMessage.SpuInfo, so the map must carry numbers for them.
         */
        public long userId;
        public String userName;
        public long poiId;

        /**
         * Converts the map to JSON, then lets Gson bind it by field name. Any exception is logged
         * and null is returned, so callers building a list must drop null entries themselves.
         */
        public static SpuInfo fromReadableMap(ReadableMap readableMap) {
            SpuInfo spuInfo;
            try {
                JSONObject jsonObject = ReadableMapUtils.toJsonObject(readableMap);
                spuInfo = new Gson().fromJson(jsonObject.toString(), SpuInfo.class);
            } catch (Exception e) {
                SaLogger.errorWithThrowable("MerchandiseMsg","fromReadableMap exception",e);
                return null;
            }
            return spuInfo;
        }
    }

    /**
     * Leaves data null; assign the result of MerchandiseData.createData before sending.
     */
    public MerchandiseMsg() {
        this.type = MERCHANDISE_MSG_TYPE;
    }
}
